/*
 * Stand-in for the OpenConnect tunnel library and the phone's TUN traffic (libopenconnect is not served here).
 * It opens a TCP connection to the VPN gateway at the given host and at the port in the system property
 * tunnel.gateway.port (443 when unset), logs in with "LOGIN <user> <password>", reads "OK <address>" or a
 * refusal, then trades a keep-alive line with the gateway every second of the phone's clock until cancel(),
 * counting the bytes that really go each way.
 */
package openconnect;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

public class TunnelEngine {
    public static final String PORT_PROPERTY = "tunnel.gateway.port";
    private final AtomicLong bytesIn = new AtomicLong();
    private final AtomicLong bytesOut = new AtomicLong();
    private volatile boolean cancelled;
    private volatile Socket socket;
    private BufferedReader reader;
    private OutputStream writer;

    public String login(String host, String user, String password) throws IOException {
        socket = new Socket(host, Integer.getInteger(PORT_PROPERTY, 443));
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        writer = socket.getOutputStream();
        send("LOGIN " + user + " " + password);
        String reply = receive();
        if (reply == null || !reply.startsWith("OK ")) {
            throw new IOException("The VPN gateway refused the login" + (reply == null ? "" : ": " + reply));
        }
        return reply.substring(3).trim();
    }

    public void mainloop(Runnable onTraffic) throws IOException {
        while (!cancelled) {
            send("KEEPALIVE");
            if (receive() == null) {
                throw new IOException("The VPN gateway closed the tunnel");
            }
            onTraffic.run();
            long next = SystemClock.elapsedRealtime() + 1000;
            while (!cancelled && SystemClock.elapsedRealtime() < next) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public void cancel() {
        cancelled = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public long getBytesIn() {
        return bytesIn.get();
    }

    public long getBytesOut() {
        return bytesOut.get();
    }

    private void send(String line) throws IOException {
        byte[] data = (line + "\n").getBytes(StandardCharsets.UTF_8);
        writer.write(data);
        writer.flush();
        bytesOut.addAndGet(data.length);
    }

    private String receive() throws IOException {
        String line = reader.readLine();
        if (line != null) {
            bytesIn.addAndGet(line.getBytes(StandardCharsets.UTF_8).length + 1);
        }
        return line;
    }
}
