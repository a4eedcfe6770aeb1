/*
 * Stand-in for SingaFast's servers, which can't be had here: the HTTPS API (whoami.php, servers.php,
 * createnew.php), the git-hosted JSON config, the Firebase Realtime Database's REST paths (/config.json,
 * /nameawsgate.json), the flag and range images, and the VPN gateway. One HTTPS server (okhttp mockwebserver,
 * one self-signed "localhost" certificate per JVM, also written to a PKCS12 truststore) on a free loopback
 * port, and the gateway on a second one. Every answer is computed from the request and backend.json; the
 * hosts it hands out are this machine's.
 */
package backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Backend extends Dispatcher {
    public static final String TRUSTSTORE_PASSWORD = "changeit";
    private static Backend instance;

    public final MockWebServer server = new MockWebServer();
    public final File trustStore;
    private final ServerSocket gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private final Map<String, String> issued = new ConcurrentHashMap<>();
    private final AtomicInteger tunnels = new AtomicInteger();
    private final SecureRandom random = new SecureRandom();
    private JSONObject data;

    private Backend() throws IOException, GeneralSecurityException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend", certificate.certificate());
        trustStore = File.createTempFile("backend-truststore", ".p12");
        trustStore.deleteOnExit();
        try (OutputStream out = new FileOutputStream(trustStore)) {
            store.store(out, TRUSTSTORE_PASSWORD.toCharArray());
        }
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), false);
        server.setProtocolNegotiationEnabled(false);
        server.setDispatcher(this);
        server.start(InetAddress.getByName("localhost"), 0);
        Thread acceptor = new Thread(this::acceptTunnels, "Backend gateway");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The one backend of this JVM, with its data read afresh from backend.json. */
    public static synchronized Backend start() throws IOException, GeneralSecurityException, JSONException {
        if (instance == null) {
            instance = new Backend();
        }
        try (InputStream in = Backend.class.getResourceAsStream("/backend.json")) {
            instance.data = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        return instance;
    }

    public JSONObject data() {
        return data;
    }

    public String host() {
        return "localhost:" + server.getPort();
    }

    public int gatewayPort() {
        return gateway.getLocalPort();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        try {
            if (path.endsWith(".png")) {
                return new MockResponse().setHeader("Content-Type", "image/png")
                        .setBody(new Buffer().write(Base64.getDecoder().decode(data.getString("blank_png"))));
            }
            switch (path) {
                case "/whoami.php":
                    String caller = callerAddress();
                    return json(new JSONObject().put("youare", caller).put("block", contains(data.getJSONArray("blocked"), caller)));
                case "/servers.php":
                    boolean known = data.getString("app_id").equals(url.queryParameter("app"));
                    return json(new JSONObject().put("locations", known ? data.getJSONArray("locations") : new JSONArray()));
                case "/createnew.php":
                    return json(profile(form(request.getBody().clone().readUtf8())));
                case "/config.json":
                    return json(new JSONObject().put("awsgate", host()).put("adenable", data.getString("adenable")).put("log", data.getString("log")));
                case "/nameawsgate.json":
                    return new MockResponse().setBody(JSONObject.quote(host()));
                default:
                    if (path.equals(data.getString("git_config_path"))) {
                        return json(new JSONObject().put("gitawsgate", host()).put("firebaseawsgate", host())
                                .put("locationawsgate", host()).put("log", data.getString("log")));
                    }
                    return new MockResponse().setResponseCode(404);
            }
        } catch (JSONException | UnsupportedEncodingException e) {
            return new MockResponse().setResponseCode(500).setBody(String.valueOf(e.getMessage()));
        }
    }

    private JSONObject profile(Map<String, String> form) throws JSONException {
        JSONObject answer = new JSONObject().put("dname", false).put("redirect", false).put("error", false)
                .put("int_ads", data.getBoolean("int_ads"));
        if (!data.getString("app_id").equals(form.get("play"))) {
            return answer.put("redirect", true).put("message", data.getString("redirect_message")).put("url", data.getString("install_url"));
        }
        JSONObject location = null;
        JSONArray locations = data.getJSONArray("locations");
        for (int i = 0; i < locations.length() && location == null; i++) {
            JSONObject candidate = locations.getJSONObject(i);
            if ("def".equals(form.get("country")) || candidate.getString("location").equals(form.get("country"))) {
                location = candidate;
            }
        }
        if (location == null) {
            return answer.put("error", true).put("error_log", data.getString("error_log"));
        }
        String user = String.valueOf(1000000 + random.nextInt(9000000));
        String password = String.valueOf(1000000 + random.nextInt(9000000));
        issued.put(user, password);
        long session = 1000000000L + random.nextInt(1000000000);
        return answer.put("id", user).put("sessionid", encode(session)).put("model", encode(Long.parseLong(user) + session))
                .put("deviceid", encode(Long.parseLong(password) + session))
                .put("branch", encode(ipToLong(data.getString("gateway_host")) + session))
                .put("myip", callerAddress()).put("Server", location.getString("name")).put("flag", location.getString("image_url"))
                .put("app_list", data.getJSONArray("app_list"));
    }

    private void acceptTunnels() {
        while (true) {
            try {
                Socket socket = gateway.accept();
                Thread tunnel = new Thread(() -> serveTunnel(socket), "Backend tunnel");
                tunnel.setDaemon(true);
                tunnel.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serveTunnel(Socket socket) {
        try (Socket client = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = client.getOutputStream();
            String[] login = String.valueOf(in.readLine()).split(" ");
            boolean accepted = login.length == 3 && login[0].equals("LOGIN") && login[2].equals(issued.get(login[1]));
            String address = data.getString("tunnel_network") + (2 + tunnels.getAndIncrement() % 250);
            out.write(((accepted ? "OK " + address : "ERR unknown user or wrong password") + "\n").getBytes(StandardCharsets.UTF_8));
            for (String line = in.readLine(); accepted && line != null; line = in.readLine()) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException | JSONException ignored) {
        }
    }

    /** The address of the client whose request this thread serves (mockwebserver names it after the socket). */
    private static String callerAddress() {
        String name = Thread.currentThread().getName();
        return name.substring(name.indexOf('/') + 1, name.lastIndexOf(':'));
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
            }
        }
        return fields;
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static long ipToLong(String ip) {
        long value = 0;
        for (String part : ip.split("\\.")) {
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    private static String encode(long value) {
        return Base64.getEncoder().encodeToString(String.valueOf(value).getBytes(StandardCharsets.UTF_8));
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
