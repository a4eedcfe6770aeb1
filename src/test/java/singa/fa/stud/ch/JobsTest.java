/*
 * Drives the app through each user-facing job on the phone driver and checks the result on screen,
 * in the stored preferences, in the shared ApplicationConstant state and in the tunnel the app
 * builds. Most tests start with home(), inherited from OnThePhone, which launches the app and
 * accepts the terms. The backend's traffic is read with requests(), which returns and drains
 * everything recorded since the previous call. Tests that need only new traffic call requests()
 * once beforehand to empty it. Widgets are found by a string spec, where a ":n" suffix selects the
 * n-th matching list row, counted from 1.
 */
package singa.fa.stud.ch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

import phone.Phone;

import singa.fa.stud.ch.activityUI.appfillter.AppFilterTools;
import singa.fa.stud.ch.activityUI.connecthome.ConnectHome;
import singa.fa.stud.ch.activityUI.fragmentDataSet.FragmentDataActivity;
import singa.fa.stud.ch.activityUI.mainlauncher.MainLauncher;
import singa.fa.stud.ch.activityUI.serverlocation.LocationSet;
import singa.fa.stud.ch.utils.ApplicationConstant;

import tun.ShadowTunBuilder;

/** One test for each job of the app, run from its launcher on the phone driver. */
public class JobsTest extends OnThePhone {
    /**
     * Returns the resource id the view's drawable was built from, so tests can compare it with
     * R.drawable ids; an ImageView with no drawable yields 0.
     */
    private int image(String spec) {
        Drawable drawable = ((ImageView) phone.find(spec)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * The first launch shows the terms dialog, whose btnReconnect reads Accept; accepting stores
     * the flag, so the next launch opens with no dialog.
     */
    @Test
    public void termsAreAskedOnTheFirstRunOnly() throws Exception {
        phone.launch();
        assertEquals("Accept", text("btnReconnect"));
        phone.tap("btnReconnect");
        assertTrue(preferences.getTermsAndCondition());
        assertTrue(phone.top() instanceof ConnectHome);
        phone.shutdown();
        phone.launch();
        assertNull(phone.dialog());
    }

    /**
     * The remote config the app fetches at start overrides whatever base URL was stored before
     * launch, and the app restores it again once it goes bad.
     */
    @Test
    public void remoteConfigPointsTheAppAtTheServers() throws Exception {
        preferences.setBaseUrl("unused.example");
        phone.launch();
        // performClick rather than tap, so run(3000) below is what gives the start-up calls time
        // to answer before the preferences are read.
        phone.find("btnReconnect").performClick();
        phone.run(3000);
        assertEquals(phone.backend.host(), preferences.getBaseUrl());
        assertEquals(phone.backend.host(), preferences.getGitBaseUrl());
        assertTrue(preferences.getGitEnable());
        assertFalse(preferences.getAdEnable());
        assertEquals("singa-log", preferences.getLogDataValue());
        // Port 1 on localhost refuses connections, so the next call to the base URL fails and the
        // app refetches /nameawsgate.json from the git server, which restores the backend host.
        // The recorded line ends in a space because that request has no body.
        preferences.setBaseUrl("localhost:1");
        phone.run(Phone.STEP_RUN_MILLIS);
        assertTrue(requests().contains("/nameawsgate.json "));
        assertEquals(phone.backend.host(), preferences.getBaseUrl());
    }

    /**
     * The start-up list has three entries, and the second of them (index 1) is Netherlands with
     * code nl.
     */
    @Test
    public void serverListIsLoadedAtStart() throws Exception {
        home();
        assertEquals(3, ApplicationConstant.locationSets.size());
        assertEquals("Netherlands", ApplicationConstant.locationSets.get(1).getName());
        assertEquals("nl", ApplicationConstant.locationSets.get(1).getLocation());
    }

    @Test
    public void startUpProfileIsDecodedAndStored() throws Exception {
        home();
        // The start-up profile call is a form post; with no location picked yet it sends
        // country=def and type=normal.
        assertTrue(requests().contains("/createnew.php country=def&type=normal&play=SINGA3&lock=singa-log"));
        assertEquals("127.0.0.1", preferences.getUserDomain());
        // The decoded user name and password are both seven-digit strings, and the same user name
        // is kept in the static PROFILE_USERNAME.
        assertTrue(preferences.getUserName().matches("\\d{7}"));
        assertTrue(preferences.getUserPassword().matches("\\d{7}"));
        assertEquals(preferences.getUserName(), ApplicationConstant.PROFILE_USERNAME);
        // The disabled-app list saved at start-up holds exactly these two packages, in this order.
        assertEquals(List.of("com.example.bank", "com.example.tax"), AppFilterTools.getDisabledPackages(context));
    }

    @Test
    public void homeScreenMenuOpensItsPages() throws Exception {
        home();
        // The drawer is looked up once so that its open state can be checked after each tap on
        // linear_menu, which toggles it.
        DrawerLayout drawer = phone.top().findViewById(R.id.drawer_homevpn);
        phone.tap("linear_menu");
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        phone.tap("linear_menu");
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The menu is opened again because the share entry sits inside the drawer.
        phone.tap("linear_menu");
        phone.tap("linear_share");
        // The share tap sends the first intent to another app, whose text ends with the app's own
        // store id.
        Intent share = phone.otherApps.get(0);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=singa.fa.stud.ch"));
        phone.tap("linear_fast");
        assertTrue(phone.top() instanceof LocationSet);
        phone.tap("back");
        assertTrue(phone.top() instanceof ConnectHome);
        // Back on the home screen with no location picked, the location icon is still the globe.
        assertEquals(R.drawable.ic_globe_location, image("image_logout"));
    }

    @Test
    public void connectBringsTheTunnelUp() throws Exception {
        home();
        phone.tap("btn_state");
        assertEquals(5, phone.vpn.getConnectionState());
        assertEquals("Disconnect", text("btn_state"));
        assertEquals(R.drawable.ic_connect_profile, image("img_connect"));
        assertTrue(text("txt_download_1").matches("[1-9]\\d* B/s"));
        assertTrue(text("txt_download_2").matches("[1-9]\\d* B"));
        assertTrue(text("txt_upload_2").matches("[1-9]\\d* B"));
        assertEquals("Connection Mode: Normal", text("txt_mode"));
        assertEquals(List.of("0.0.0.0/0"), ShadowTunBuilder.getEstablished().routes);
    }

    /**
     * Picking row 2 connects and swaps the globe for that location's image; the image id must be
     * non-zero, so some image is set. Tapping btn_state while connected opens a dialog headed
     * Disconnect, and its btnReconnect confirms it. The test then expects state 6, a Connect
     * label, a hidden mode line and the globe again.
     */
    @Test
    public void disconnectTakesTheTunnelDown() throws Exception {
        home();
        phone.tap("linear_fast");
        phone.tap("rel_item:2");
        assertNotEquals(0, image("image_logout"));
        assertNotEquals(R.drawable.ic_globe_location, image("image_logout"));
        phone.tap("btn_state");
        assertEquals("Disconnect", text("txt_head"));
        phone.tap("btnReconnect");
        assertEquals(6, phone.vpn.getConnectionState());
        assertEquals("Connect", text("btn_state"));
        assertEquals(View.GONE, phone.top().findViewById(R.id.txt_mode).getVisibility());
        assertEquals(R.drawable.ic_globe_location, image("image_logout"));
    }

    /**
     * Row 2 of the location list sends country=nl, the Netherlands entry at index 1 of
     * locationSets, so row specs count from 1. Likewise row 3 is United States.
     */
    @Test
    public void pickedLocationReconnectsThere() throws Exception {
        home();
        phone.tap("linear_fast");
        RecyclerView list = phone.top().findViewById(R.id.recyview_location);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("United States", text("txt_countryName:3"));
        // Drains the traffic so far, so the contains check below sees only what the pick sends.
        requests();
        phone.tap("rel_item:2");
        assertTrue(phone.top() instanceof ConnectHome);
        assertTrue(requests().contains("/createnew.php country=nl&type=normal&play=SINGA3&lock=singa-log"));
        assertEquals(5, phone.vpn.getConnectionState());
        assertNotEquals(R.drawable.ic_globe_location, image("image_logout"));
        // Clicking row 1 and closing the list after one second leaves the tunnel at state 6 once
        // the step has run.
        phone.tap("linear_fast");
        phone.find("rel_item:1").performClick();
        phone.run(1000);
        phone.top().finish();
        phone.run(Phone.STEP_RUN_MILLIS);
        assertEquals(6, phone.vpn.getConnectionState());
    }

    /**
     * With the list emptied and the base URL unreachable, the location page shows a Refresh
     * button. The button stays enabled after each failed refresh, so the user can retry.
     */
    @Test
    public void locationListRefreshesAfterAFailedLoad() throws Exception {
        home();
        ApplicationConstant.locationSets.clear();
        preferences.setBaseUrl("localhost:1");
        phone.tap("linear_fast");
        assertEquals("Refresh", text("btnRefresh"));
        // First failure: the git server itself is unreachable.
        ApplicationConstant.BASIC_CALL_GIT = "https://localhost:1";
        phone.tap("btnRefresh");
        assertTrue(phone.find("btnRefresh").isEnabled());
        ApplicationConstant.BASIC_CALL_GIT = "https://" + phone.backend.host();
        // Second failure: the git server answers, but its config path points at a missing file;
        // the real path is saved so it can be put back.
        String config = phone.backend.data().getString("git_config_path");
        phone.backend.data().put("git_config_path", "/gone.json");
        phone.tap("btnRefresh");
        assertTrue(phone.find("btnRefresh").isEnabled());
        phone.backend.data().put("git_config_path", config);
        // With both restored the refresh succeeds: the button hides, the first row shows Germany
        // and the base URL points at the backend again.
        phone.tap("btnRefresh");
        assertEquals(View.GONE, phone.top().findViewById(R.id.btnRefresh).getVisibility());
        assertEquals("Germany", text("txt_countryName"));
        assertEquals(phone.backend.host(), preferences.getBaseUrl());
    }

    /**
     * Choosing the IPsec radio stores user_settings=true in the singa_vpn_settings file. Turning
     * on the fast switch returns home and reconnects with type=fast, and the mode line then reads
     * Fast.
     */
    @Test
    public void fastSwitchReconnectsInFastMode() throws Exception {
        home();
        phone.tap("linear_menu");
        phone.tap("linear_setting");
        assertTrue(phone.top() instanceof FragmentDataActivity);
        phone.tap("radioIpsec");
        assertTrue(context.getSharedPreferences("singa_vpn_settings", Context.MODE_PRIVATE).getBoolean("user_settings", false));
        requests();
        phone.tap("switch_fast");
        assertTrue(phone.top() instanceof ConnectHome);
        assertTrue(requests().contains("/createnew.php country=def&type=fast&play=SINGA3&lock=singa-log"));
        assertEquals(5, phone.vpn.getConnectionState());
        assertTrue(preferences.getFastSwitch());
        assertEquals("Connection Mode: Fast", text("txt_mode"));
    }

    @Test
    public void aboutPageShowsNameAndVersion() throws Exception {
        home();
        phone.tap("linear_menu");
        phone.tap("linear_about");
        assertTrue(phone.top() instanceof FragmentDataActivity);
        assertEquals("SingaFast VPN\nVersion 1.0", text("txt_about"));
    }

    /**
     * Back on a disconnected home screen asks to exit. Tapping btnCancel in that dialog leaves no
     * activity on top.
     */
    @Test
    public void backWhileDisconnectedAsksToExit() throws Exception {
        home();
        phone.tap("back");
        assertEquals("Do you want to exit?", text("txt_center"));
        phone.tap("btnCancel");
        assertTrue(phone.top() == null);
    }

    /**
     * The two packages stored at start-up are passed to the tunnel builder as disallowed
     * applications, in the same order.
     */
    @Test
    public void disabledAppsStayOutOfTheTunnel() throws Exception {
        home();
        phone.tap("btn_state");
        assertEquals(List.of("com.example.bank", "com.example.tax"), ShadowTunBuilder.getEstablished().disallowedApplications);
    }

    /**
     * The connect button's typeface comes from the Lato-Regular font file under fontfamily.
     */
    @Test
    public void layoutsUseTheLatoFont() throws Exception {
        home();
        TextView button = (TextView) phone.find("btn_state");
        ShadowTypeface typeface = Shadow.extract(button.getTypeface());
        assertEquals("fontfamily/Lato-Regular.ttf", typeface.getFontDescription().getFamilyName());
    }

    /**
     * With no active network, accepting the terms keeps the app on the launcher, shows a toast
     * asking for internet and sends no request at all.
     */
    @Test
    public void withoutNetworkTheAppAsksForIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        phone.launch();
        phone.tap("btnReconnect");
        assertTrue(phone.top() instanceof MainLauncher);
        assertEquals("please connect to internet", ShadowToast.getTextOfLatestToast());
        assertTrue(requests().isEmpty());
    }
}
