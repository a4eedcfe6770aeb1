/*
 * Checks the rules the jobs depend on: how credentials and hosts are decoded from base64, which
 * profile call a connect makes, and the order of fallbacks when servers fail. It also covers the
 * redirect and error answers at start, a login the gateway refuses, the no-network guard and how
 * disabled packages are stored. Decoding tests call retrofitCommon directly, with no app running.
 * The others go through home() and the backend, as in JobsTest.
 */
package singa.fa.stud.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import singa.fa.stud.ch.activityUI.appfillter.AppFilterTools;
import singa.fa.stud.ch.activityUI.connecthome.ConnectHome;
import singa.fa.stud.ch.activityUI.mainlauncher.MainLauncher;
import singa.fa.stud.ch.retrofit.retrofitCommon;
import singa.fa.stud.ch.utils.ApplicationConstant;

/** The rules and branches that the jobs rest on. */
public class RulesTest extends OnThePhone {
    /**
     * NO_WRAP keeps the encoded text on one line with no trailing newline, so it is exactly the
     * string handed to the decoders.
     */
    private static String base64(String text) {
        return android.util.Base64.encodeToString(text.getBytes(), android.util.Base64.NO_WRAP);
    }

    /**
     * With the flag false, both values are decoded and subtracted: 1004242 − 1000000 = 4242. With
     * the flag true, the decoded first value is returned as it is. A non-number, a string that is
     * not valid base64 or null each give "".
     */
    @Test
    public void credentialsDecodeAsTheDifferenceOfTwoNumbers() {
        assertEquals("4242", retrofitCommon.getDetails(base64("1004242"), base64("1000000"), false));
        assertEquals("plain-user", retrofitCommon.getDetails(base64("plain-user"), base64("1000000"), true));
        assertEquals("", retrofitCommon.getDetails(base64("not a number"), base64("1000000"), false));
        assertEquals("", retrofitCommon.getDetails("%%%", base64("1000000"), false));
        assertEquals("", retrofitCommon.getDetails(null, base64("1000000"), false));
    }

    /**
     * 3232235777 = 192·2^24 + 168·2^16 + 1·2^8 + 1, so it prints as 192.168.1.1. For a host,
     * (2130706433 + 77) − 77 = 2130706433 = 127·2^24 + 1, which prints as 127.0.0.1. A host name
     * is returned as it is only when the flag is true; otherwise it gives "".
     */
    @Test
    public void hostDecodesToADottedAddress() {
        assertEquals("192.168.1.1", retrofitCommon.longToIp("3232235777"));
        assertEquals("127.0.0.1", retrofitCommon.getHostDetails(base64(String.valueOf(2130706433L + 77)), base64("77"), false));
        assertEquals("vpn.example", retrofitCommon.getHostDetails(base64("vpn.example"), base64("77"), true));
        assertEquals("", retrofitCommon.getHostDetails(base64("vpn.example"), base64("77"), false));
    }

    /**
     * While the stored address matches, a connect only calls /whoami.php and keeps the stored
     * user. Once the stored address differs, the connect fetches a new profile with a new user and
     * the stored address is set back to the one whoami reports.
     */
    @Test
    public void sameAddressReusesTheStoredProfileAndAChangedOneFetchesANewOne() throws Exception {
        home();
        String user = preferences.getUserName();
        String address = preferences.getMyIp();
        requests();
        phone.tap("btn_state");
        assertEquals(List.of("/whoami.php "), requests());
        assertEquals(user, ApplicationConstant.PROFILE_USERNAME);
        // Disconnect and confirm, so that the next btn_state tap is a fresh connect.
        phone.tap("btn_state");
        phone.tap("btnReconnect");
        preferences.setMyIp("10.1.1.1");
        phone.tap("btn_state");
        assertTrue(requests().contains("/createnew.php country=def&type=normal&play=SINGA3&lock=singa-log"));
        assertFalse(user.equals(ApplicationConstant.PROFILE_USERNAME));
        assertEquals(address, preferences.getMyIp());
        assertEquals(5, phone.vpn.getConnectionState());
    }

    /**
     * With no stored host and an unreachable base URL, the connect still succeeds: the app
     * refetches /nameawsgate.json and the base URL points at the backend again.
     */
    @Test
    public void failedProfileCallFallsBackToTheGitServer() throws Exception {
        home();
        preferences.setUserDomain("");
        preferences.setBaseUrl("localhost:1");
        phone.tap("btn_state");
        assertEquals(5, phone.vpn.getConnectionState());
        assertEquals(phone.backend.host(), preferences.getBaseUrl());
        assertTrue(requests().contains("/nameawsgate.json "));
    }

    /**
     * The start-user values are seeded from the current profile, because they are the last
     * fallback. With both the base and the git server unreachable, the connect uses them, and
     * afterwards the git URL points at the backend again.
     */
    @Test
    public void failedGitServerFallsBackToTheStartUserValues() throws Exception {
        home();
        preferences.setStartUserDomain(preferences.getUserDomain());
        preferences.setStartUserName(preferences.getUserName());
        preferences.setStartUserPass(preferences.getUserPassword());
        preferences.setUserDomain("");
        preferences.setBaseUrl("localhost:1");
        preferences.setGitBaseUrl("localhost:1");
        phone.tap("btn_state");
        assertEquals(5, phone.vpn.getConnectionState());
        assertEquals(preferences.getStartUserName(), ApplicationConstant.PROFILE_USERNAME);
        assertEquals(phone.backend.host(), preferences.getGitBaseUrl());
    }

    /**
     * The backend's app id differs from SINGA3, the id this build sends, so launch shows the
     * out-of-date dialog. Its Install button opens the Play Store page and the app stays on the
     * launcher.
     */
    @Test
    public void redirectOffersTheInstallAndStaysOnTheLauncher() throws Exception {
        phone.backend.data().put("app_id", "SINGA4");
        phone.launch();
        phone.tap("btnReconnect");
        assertEquals("This version of SingaFast VPN is out of date. Please install the new one.", text("txt_center"));
        assertEquals("Install", text("btnReconnect"));
        phone.tap("btnReconnect");
        Intent install = phone.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=singa.fa.stud.ch", install.getDataString());
        assertTrue(phone.top() instanceof MainLauncher);
    }

    /**
     * An empty location array at start gives the not-available message, and its Connect button
     * still goes on to the home screen.
     */
    @Test
    public void errorAnswerOffersToGoOn() throws Exception {
        phone.backend.data().put("locations", new JSONArray());
        phone.launch();
        phone.tap("btnReconnect");
        assertEquals("This location is not available.", text("txt_center"));
        assertEquals("Connect", text("btnReconnect"));
        phone.tap("btnReconnect");
        assertTrue(phone.top() instanceof ConnectHome);
    }

    /**
     * A password the gateway rejects ends in state 6 with the Connect label and a dialog that
     * quotes the gateway's error text.
     */
    @Test
    public void refusedLoginEndsDisconnectedWithTheGatewaysMessage() throws Exception {
        home();
        preferences.setUserPassword("1");
        phone.tap("btn_state");
        assertEquals(6, phone.vpn.getConnectionState());
        assertEquals("Connect", ((TextView) phone.top().findViewById(R.id.btn_state)).getText().toString());
        assertEquals("The VPN gateway refused the login: ERR unknown user or wrong password",
                ((TextView) phone.dialog().findViewById(android.R.id.message)).getText().toString());
    }

    /**
     * Without a network, each action shows one toast, so the count rises from 1 to 2. No request
     * is sent and the tunnel stays at state 6. The location list is emptied so that opening it
     * would need a fetch.
     */
    @Test
    public void withoutNetworkConnectAndLocationsAskForIt() throws Exception {
        home();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ApplicationConstant.locationSets.clear();
        requests();
        phone.tap("btn_state");
        assertEquals(1, ShadowToast.shownToastCount());
        phone.tap("linear_fast");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("please connect to internet", ShadowToast.getTextOfLatestToast());
        assertTrue(requests().isEmpty());
        assertEquals(6, phone.vpn.getConnectionState());
    }

    /**
     * Setting the list replaces the earlier one instead of adding to it, and the result survives a
     * shutdown and a fresh boot.
     */
    @Test
    public void disabledAppsAreReplacedAndOutliveTheProcess() throws Exception {
        AppFilterTools.setDisabledPackages(context, List.of("com.example.old", "com.example.older"));
        AppFilterTools.setDisabledPackages(context, List.of("com.example.bank"));
        phone.shutdown();
        phone.boot();
        assertEquals(List.of("com.example.bank"), AppFilterTools.getDisabledPackages(context));
    }
}
