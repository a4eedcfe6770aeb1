/*
 * Hosts the main VPN screen: a profile settings fragment, a navigation drawer, a connection-mode
 * label and a location image, plus links to the location, settings, about and share screens. A
 * VPNConnector created in each onResume binds to OpenVpnService and pushes updates into updateUI,
 * which caches the connection state; onPause stops the active dialog and unbinds. That cached
 * state decides whether Back shows an exit dialog and whether opening settings clears the
 * fast-switch preference. The embedded fragment calls back through the DataCommunication methods,
 * and results from the settings and location screens are forwarded to it by its tag.
 */
package singa.fa.stud.ch.activityUI.connecthome;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.squareup.picasso.Picasso;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.activityUI.fragmentDataSet.FragmentDataActivity;
import singa.fa.stud.ch.activityUI.serverlocation.LocationSet;
import singa.fa.stud.ch.appcore.OpenVpnService;
import singa.fa.stud.ch.appcore.VPNConnector;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;
import singa.fa.stud.ch.uifragments.ProfileSettings;

public class ConnectHome extends Activity implements View.OnClickListener, DataCommunication {


    private VPNConnector mConn;
    private TextView txt_mode;
    private AdView adViewDialog;
    private LinearLayout linearMenu, linear_fast, linearMenu_favorite, linearMenu_graph, linearMenu_location, linearMenu_about;

    public ImageView image_logout;
    private LinearLayout linear_setting, linearMenu_share;


    private DrawerLayout menuDrawer;
    // connection state as reported by OpenVpnService
    private int mConnectionState = OpenVpnService.STATE_DISCONNECTED;

    /**
     * Request codes that onActivityResult uses to tell a return from the settings screen (80) from
     * a return from the location picker (83); both results end up at the same fragment.
     */
    private static final int RESTART_VPN_PROFILE = 80;
    private static final int RESTART_VPN_LOCATION = 83;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.primary_dark));
        }

        // The completion callback does nothing, so the ad requests made later in init and
        // exitDialog do not wait for initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });


        // The fragment is added before init wires the views, and the tag it gets here is how
        // onActivityResult finds it later.
        loadFragment(new ProfileSettings());
        init();
        clickListener();
    }


    private void init() {
        linearMenu = findViewById(R.id.linear_menu);
        menuDrawer = findViewById(R.id.drawer_homevpn);
        linearMenu_favorite = findViewById(R.id.linear_add_favorite);
        linearMenu_graph = findViewById(R.id.linearmenu_graph);
        linearMenu_location = findViewById(R.id.linear_location);
        linearMenu_share = findViewById(R.id.linear_share);

        linearMenu_about = findViewById(R.id.linear_about);
        linear_setting = findViewById(R.id.linear_setting);
        linear_fast = findViewById(R.id.linear_fast);

        image_logout = findViewById(R.id.image_logout);
        txt_mode = findViewById(R.id.txt_mode);


        // The dialog banner is built and loaded once, and only when ads are enabled; otherwise
        // adViewDialog stays null and exitDialog falls back to the layout's own ad view.
        SetLocalPreferences localPreferences = new SetLocalPreferences(ConnectHome.this);
        if (localPreferences.getAdEnable()) {
            adViewDialog = new AdView(this);
            adViewDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adViewDialog.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            AdRequest adRequestDialog = new AdRequest.Builder().build();
            adViewDialog.loadAd(adRequestDialog);

        }

        // The starting label text follows the stored fast-switch flag, and setMode can overwrite
        // it later.
        if (localPreferences.getFastSwitch()) {
            txt_mode.setText(fromHtml("Connection Mode: <font color=\"#10c755\">Fast</font>"));
        } else {
            txt_mode.setText("Connection Mode: Normal");
        }


    }


    /**
     * Runs for every update from the bound service. startActiveDialog is called each time, but the
     * cache changes only when the reported state differs from mConnectionState. For example, going
     * from STATE_DISCONNECTED to STATE_CONNECTED makes txt_mode visible, while other transitions
     * update the cache without touching the label.
     */
    private void updateUI(OpenVpnService mService) {
        int connectionState = mService.getConnectionState();

        mService.startActiveDialog(ConnectHome.this);

        // Update only when the state has changed
        if (mConnectionState != connectionState) {
            if (connectionState == OpenVpnService.STATE_CONNECTED) {
                txt_mode.setVisibility(View.VISIBLE);
            }
            mConnectionState = connectionState;
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume creates a fresh connector, which onPause later stops and unbinds; its
        // service updates are routed to updateUI.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                updateUI(service);
            }


        };
    }

    @Override
    protected void onPause() {
        // The active dialog started from updateUI is stopped before the service binding is
        // released.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        // One handler serves every view registered in clickListener. Drawer items close the drawer
        // after navigating, while the fast-mode row and the mode label navigate without touching
        // it.
        switch (view.getId()) {

            // Toggles the drawer from the start edge.
            case R.id.linear_menu:
                if (menuDrawer.isDrawerOpen(GravityCompat.START)) {
                    menuDrawer.closeDrawers();
                } else {
                    menuDrawer.openDrawer(GravityCompat.START);
                }
                break;

            // This entry only closes the drawer.
            case R.id.linear_add_favorite:
                closeNavDrawer();
                break;
            case R.id.linear_location:
                gotoLocation();
                closeNavDrawer();
                break;
            // Opens the same location picker as the drawer entry.
            case R.id.linear_fast:
                gotoLocation();
                break;

            case R.id.linear_share:
                gotoShare();
                closeNavDrawer();
                break;

            case R.id.linear_about:
                gotoAbout();
                closeNavDrawer();
                break;
            case R.id.linear_setting:

                gotoSettings();

                closeNavDrawer();
                break;
            case R.id.txt_mode:
                gotoSettings();
                break;

        }
    }


    private void clickListener() {
        linearMenu.setOnClickListener(this);
        linearMenu_favorite.setOnClickListener(this);
        linearMenu_about.setOnClickListener(this);
        linearMenu_graph.setOnClickListener(this);
        linearMenu_share.setOnClickListener(this);
        linearMenu_location.setOnClickListener(this);
        linear_setting.setOnClickListener(this);
        linear_fast.setOnClickListener(this);
        txt_mode.setOnClickListener(this);
    }

    /**
     * Replaces whatever is in frameLayout and always uses the tag "profileSettings", whichever
     * fragment is passed; onActivityResult relies on that tag.
     */
    private void loadFragment(Fragment fragment) {

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frameLayout, fragment, "profileSettings");
        fragmentTransaction.commit();
    }

    /**
     * Does nothing when the drawer is already closed.
     */
    private void closeNavDrawer() {
        if (menuDrawer.isDrawerOpen(GravityCompat.START)) {
            menuDrawer.closeDrawers();
        }
    }


    /**
     * Started for a result so that the chosen location can be forwarded to the fragment under
     * RESTART_VPN_LOCATION.
     */
    private void gotoLocation() {
        Intent intent = new Intent(ConnectHome.this, LocationSet.class);
        startActivityForResult(intent, RESTART_VPN_LOCATION);

    }


    /**
     * Hands plain text, with a store link built from this app's package name, to any app that
     * handles ACTION_SEND.
     */
    private void gotoShare() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Please install SingaFast  at: https://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Opens FragmentDataActivity on its about page through the "pageSet" extra; no result is
     * expected.
     */
    private void gotoAbout() {

        Intent intent = new Intent(this, FragmentDataActivity.class);
        intent.putExtra("pageSet", FragmentDataActivity.PAGE_ABOUT);
        startActivity(intent);
    }

    /**
     * While disconnected, the fast-switch preference is cleared before settings open, so settings
     * start with fast switching off. In any other state the stored flag is left as it is. The
     * result comes back under RESTART_VPN_PROFILE.
     */
    private void gotoSettings() {

        if (mConnectionState == OpenVpnService.STATE_DISCONNECTED) {

            SetLocalPreferences localPreferences = new SetLocalPreferences(ConnectHome.this);
            localPreferences.setFastSwitch(false);
        }


        Intent intent = new Intent(this, FragmentDataActivity.class);
        intent.putExtra("pageSet", FragmentDataActivity.PAGE_SETTINGS);
        startActivityForResult(intent, RESTART_VPN_PROFILE);
    }


    /**
     * Back shows the exit confirmation only when the cached state is disconnected; in any other
     * state it falls through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (mConnectionState == OpenVpnService.STATE_DISCONNECTED) {

            exitDialog();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Builds a full-screen confirmation from dialog_disconnect, using the layout's btnCancel as
     * "Yes" and btnReconnect as "No".
     */
    private void exitDialog() {
        final Dialog dialog = new Dialog(ConnectHome.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCanceledOnTouchOutside(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);


// finally change the color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }


        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        TextView txt_title = dialog.findViewById(R.id.txt_head);
        txt_title.setText("Exit");
        TextView txt_message = dialog.findViewById(R.id.txt_center);
        txt_message.setText("Do you want to exit?");
        Button yes = dialog.findViewById(R.id.btnCancel);
        yes.setText("Yes");

        Button no = dialog.findViewById(R.id.btnReconnect);
        no.setText("No");

        LinearLayout linearAd = dialog.findViewById(R.id.linear_adView);
        AdView adView = dialog.findViewById(R.id.adView);


        // The preferred path puts the banner preloaded in init into linear_adView and hides the
        // layout's own adView. Adding fails when adViewDialog is null (ads disabled) or is still
        // attached to an earlier dialog's layout. The catch then hides the container and, only if
        // ads are enabled, loads the layout's adView instead.
        try {
            linearAd.addView(adViewDialog);
            linearAd.setVisibility(View.VISIBLE);
            adView.setVisibility(View.GONE);

        } catch (Exception exception) {

            Log.e("eeere","errror");
            linearAd.setVisibility(View.GONE);
            SetLocalPreferences localPreferences = new SetLocalPreferences(ConnectHome.this);
            if (localPreferences.getAdEnable()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
                // The listener only logs load, failure and open events.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                        Log.e("load","load");
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // Code to be executed when an ad request fails.

                        Log.e("errorCode","errorCode"+errorCode);
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                        Log.e("open","open");
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    @Override
                    public void onAdLeftApplication() {
                        // Code to be executed when the user has left the app.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });

            }
        }


        // Yes dismisses the dialog and then finishes the activity. No only dismisses, and touching
        // outside also cancels the dialog.
        yes.setOnClickListener(v -> {
            dialog.dismiss();

            finish();

        });
        no.setOnClickListener(v -> dialog.dismiss());
        dialog.show();

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches forward only RESULT_OK results, unchanged, to the fragment found by the
        // "profileSettings" tag; if no fragment is found, the result is dropped.
        if (requestCode == RESTART_VPN_PROFILE) {


            if (resultCode == Activity.RESULT_OK) {

                Fragment fragment = getFragmentManager().findFragmentByTag("profileSettings");
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        } else if (requestCode == RESTART_VPN_LOCATION) {

            if (resultCode == Activity.RESULT_OK) {


                // Any exception thrown while the fragment handles the location result is swallowed
                // here, unlike in the settings branch.
                try {
                    Fragment fragment = getFragmentManager().findFragmentByTag("profileSettings");
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                } catch (Exception e) {

                }


            }
        }


    }

    /**
     * Called by the fragment. Null or blank input is ignored and leaves the label as it was.
     * "fast" in any letter case is shown highlighted in green, and anything else is appended as
     * given, so "Normal" yields "Connection Mode: Normal". The label is then made visible.
     */
    @Override
    public void setMode(String mode) {
        if (mode != null && !mode.trim().isEmpty()) {
            if (mode.equalsIgnoreCase("fast")) {
                txt_mode.setText(fromHtml("Connection Mode: <font color=\"#10c755\">Fast</font>"));
            } else {
                txt_mode.setText("Connection Mode: " + mode);
            }


            txt_mode.setVisibility(View.VISIBLE);
            Log.e("setModeCall ", "--------");
        }
    }


    @Override
    public void setModeVisible(boolean isVisible) {
        Log.e("setModeVisibleCall ", "///----");
        if (isVisible) {
            txt_mode.setVisibility(View.VISIBLE);
        } else {
            txt_mode.setVisibility(View.GONE);
        }

    }

    /**
     * A non-empty value is appended to the stored base URL behind an https scheme and loaded into
     * image_logout by Picasso; null or empty input restores the globe drawable.
     */
    @Override
    public void setLocationImage(String image) {
        Log.e("..location.", ".." + image);
        if (image != null && !image.isEmpty()) {
            Log.e("..location.", ".." + image);
            SetLocalPreferences localPreferences = new SetLocalPreferences(ConnectHome.this);

            Picasso.get().load("https://" + localPreferences.getBaseUrl() + image).into(image_logout);

        } else {

            image_logout.setImageResource(R.drawable.ic_globe_location);
        }
    }

    /**
     * Uses the flagged overload from API 24 (N) onward and the single-argument one below that;
     * legacy mode keeps the parsing the same as the older call.
     */
    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        Spanned result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            result = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            result = Html.fromHtml(html);
        }
        return result;
    }

    /**
     * Always returns null because the current mode is not tracked here.
     */
    @Override
    public String getMode() {
        return null;
    }
}
