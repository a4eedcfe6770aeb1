/*
 * Shows a VPN connect/disconnect screen with traffic counters, ads and modal dialogs, and fetches
 * connection settings before starting the VPN. Pressing Connect opens a timed "connecting" dialog
 * and calls an IP-lookup endpoint. If that result matches what was stored last time, saved
 * credentials are reused. Otherwise a profile is requested from the primary base URL, then from a
 * secondary base URL, then taken from startup defaults in preferences. The chosen host and
 * credentials go into static ApplicationConstant fields, which connectData reads to replace all
 * stored profiles with one new profile and hand its UUID to GrantPermissionsActivity. A
 * VPNConnector callback keeps the button text, icon and counters in step with the service.
 */
package singa.fa.stud.ch.uifragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.VpnProfile;
import singa.fa.stud.ch.activityUI.connecthome.DataCommunication;
import singa.fa.stud.ch.api.GrantPermissionsActivity;
import singa.fa.stud.ch.appcore.FragCache;
import singa.fa.stud.ch.appcore.OpenVpnService;
import singa.fa.stud.ch.appcore.ProfileManager;
import singa.fa.stud.ch.appcore.VPNConnector;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;
import singa.fa.stud.ch.retrofit.APIService;
import singa.fa.stud.ch.retrofit.MyIpDetails;
import singa.fa.stud.ch.retrofit.VPNProfileModel;
import singa.fa.stud.ch.retrofit.retrofitCommon;
import singa.fa.stud.ch.utils.ApplicationConstant;
import singa.fa.stud.ch.utils.VpnCommonUtils;

public class ProfileSettings extends ListFragment {
    /**
     * Request codes matched in onActivityResult: 80 carries a new mode back and restarts with it,
     * 83 carries a new location back and restarts with it.
     */
    private static final int RESTART_VPN_PROFILE = 80;
    private static final int RESTART_VPN_LOCATION = 83;
    /**
     * Medium-rectangle ad views preloaded in onCreateView and later attached to the connect and
     * disconnect dialogs; they stay null when ads are disabled in preferences.
     */
    public static AdView adViewDialog;
    public static AdView adViewDialogDisconnect;

    public AdView mAdView;
    public AdView adViewBottom;
    private VPNConnector mConn;
    private InterstitialAd mInterstitialAd;
    private ImageView img_connect;
    private Button btnConnectState;
    TextView uploadBitSecond;
    TextView uploadKb;
    TextView downLoadBit;
    TextView downloadKb;
    /**
     * Last chosen location and mode; Connect resets them to "def" and "normal", and
     * onActivityResult replaces one while keeping the other.
     */
    String strLocation = "def";
    String strMode = "normal";
    private LinearLayout linear_graph;
    /**
     * Kept in a field so the 12-second timer and the dismiss listener created in connectDialog can
     * reach the dialog after that method returns.
     */
    Dialog dialogConnect;
    private AlertDialog mDialog;
    private EditText mDialogEntry;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stores the open dialog's entry text in FragCache under "VPNProfileList"/"mDialogEntry",
        // or stores null when no dialog is open, so the cache never holds text from an earlier
        // pause.
        if (mDialog != null)
        {
            FragCache.put("VPNProfileList", "mDialogEntry", mDialogEntry.getText().toString());

            mDialog.dismiss();
            mDialog = null;
        }
        else
        {
            FragCache.put("VPNProfileList", "mDialogEntry", null);
        }

    }
    // Implement the OnCreateView() method, which is invoked when the fragment
    // must define its UI for the first time
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout defined in frag_settings_profile.xml.
        View rootView = inflater.inflate(R.layout.frag_settings_profile, container, false);
        btnConnectState = rootView.findViewById(R.id.btn_state);
        uploadBitSecond = rootView.findViewById(R.id.txt_upload_1);
        uploadKb = rootView.findViewById(R.id.txt_upload_2);
        downLoadBit = rootView.findViewById(R.id.txt_download_1);
        downloadKb = rootView.findViewById(R.id.txt_download_2);
        img_connect = rootView.findViewById(R.id.img_connect);
        linear_graph = rootView.findViewById(R.id.linear_graph);
        // Created even when ads are off, so the dismiss listeners can call isLoaded without a null
        // check; an interstitial that was never loaded reports false and is not shown.
        mInterstitialAd = new InterstitialAd(getActivity());

        //Loading Ads
        SetLocalPreferences preferences = new SetLocalPreferences(getActivity());
        // Banner ads load only when the ad preference is on; the interstitial is further gated by
        // its own preference.
        if (preferences.getAdEnable()) {
            mAdView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            adViewBottom = rootView.findViewById(R.id.adViewBottom);
            AdRequest adRequestBottom = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequestBottom);


            if (preferences.getInterstitialAdEnable()) {
                mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                // Reloads after each close so the next dialog dismissal has a fresh interstitial
                // ready.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the interstitial ad is closed.
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }
                });
            }

            adViewDialog = new AdView(getActivity());
            adViewDialog.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adViewDialog.setAdUnitId("YOUR_DIALOG_AD_UNIT_ID");
            AdRequest adRequestDialog = new AdRequest.Builder().build();
            adViewDialog.loadAd(adRequestDialog);


            adViewDialogDisconnect = new AdView(getActivity());
            adViewDialogDisconnect.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adViewDialogDisconnect.setAdUnitId("YOUR_DIALOG_AD_UNIT_ID");
            AdRequest adRequestDisconnect = new AdRequest.Builder().build();
            adViewDialogDisconnect.loadAd(adRequestDisconnect);
        }

        btnConnectState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button text doubles as the connection state: "Connect" (any case) means
                // disconnected, and onUpdate changes it. Connect resets location and mode, shows
                // the dialog, and starts the IP check that picks the profile source.
                if (btnConnectState.getText().toString().equalsIgnoreCase("Connect")) {
                    strLocation = "def";
                    strMode = "normal";
                    connectDialog(getActivity(), "Connecting with Normal Mode");
                    getMyIp(getActivity());
                } else {
                    disconnectDialog(getActivity());
                }
            }
        });

        // The connector reports service changes through onUpdate; nothing is updated while
        // getReconnectName is null, and states other than connected or disconnected leave the
        // button and icon unchanged.
        mConn = new VPNConnector(getActivity(), false) {
            @Override
            public void onUpdate(OpenVpnService service) {
                if (service.getReconnectName() != null) {
                    if (mConn.service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                        btnConnectState.setText("Disconnect");
                        img_connect.setImageResource(R.drawable.ic_connect_profile);
                    } else if (mConn.service.getConnectionState() == OpenVpnService.STATE_DISCONNECTED) {
                        btnConnectState.setText("Connect");
                        img_connect.setImageResource(R.drawable.ic_disconnect_profile);
                    }
                    updateUI(service);
                }

            }
        };
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinds the connector created in onCreateView so the service callback cannot touch views
        // that are being destroyed.
        mConn.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        List<VpnProfile> allProfiles = new ArrayList<>(ProfileManager.getProfiles());
        Collections.sort(allProfiles);
    }


    /**
     * Strips all whitespace before creating the profile, e.g. "my host 1" becomes "myhost1"; a
     * name that is empty after stripping creates and starts nothing.
     */
    private void configNewVpnEntry(String text) {
        String profileName = text.replaceAll("\\s", ""); /* Remove  whitespaces */
        if (!profileName.equals("")) {

            VpnProfile vpnprofile = ProfileManager.create(profileName);
            startVPN(vpnprofile);
        }
    }


    /**
     * The extra key is the package name followed by ".UUID", and the value is the profile's UUID
     * string; the started activity has to read it under that same key.
     */
    private void startVPN(VpnProfile profile) {
        Intent startVPN = new Intent(getActivity(), GrantPermissionsActivity.class);
        startVPN.putExtra(getActivity().getPackageName() + ".UUID", profile.getUUID().toString());
        startVPN.setAction(Intent.ACTION_MAIN);
        startActivity(startVPN);
    }


    /**
     * getByteCount is split on "-" and read in order as download rate, download amount, upload
     * rate and upload amount, e.g. "a-b-c-d" puts a in downLoadBit and d in uploadKb. Fewer than
     * four parts, or a service that is not connected, leaves the counters unchanged.
     */
    private synchronized void updateUI(OpenVpnService vpnService) {

        if (vpnService != null && vpnService.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
            String[] data = mConn.getByteCount().split("-");
            if (data.length >= 4) {
                downLoadBit.setText(data[0]);
                downloadKb.setText(data[1]);
                uploadBitSecond.setText(data[2]);
                uploadKb.setText(data[3]);
            }
        }
    }

    private void stopVPN() {
        // Stops only while connected, so calling this while disconnected or unbound does nothing.
        if (mConn.service != null && mConn.service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
            mConn.service.stopVPN();
        }
    }
    /**
     * Deletes every stored profile and then creates one from TURBO_PROFILE, so exactly one profile
     * exists when the VPN starts. Every caller sets TURBO_PROFILE and the credential constants
     * first; sorting has no effect on which profiles are deleted.
     */
    private void connectData() {
        List<VpnProfile> allProfiles = new ArrayList<>(ProfileManager.getProfiles());
        Collections.sort(allProfiles);
        for (int i=0;i<allProfiles.size();i++){
            ProfileManager.delete(allProfiles.get(i).getUUID().toString());
        }
        configNewVpnEntry(ApplicationConstant.TURBO_PROFILE);
    }

    /**
     * Builds a full-screen connecting dialog that an outside touch cannot close; it closes itself
     * after 12000 ms, and any dismissal shows the interstitial if one is loaded.
     */
    private void connectDialog(Context context, String message) {
        dialogConnect = new Dialog(context);
        dialogConnect.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogConnect.setContentView(R.layout.dialog_connect);
        dialogConnect.setCanceledOnTouchOutside(false);
        // Color the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialogConnect.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialogConnect.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        // Dialog background
        dialogConnect.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialogConnect.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogConnect.show();
        LinearLayout adDialog = dialogConnect.findViewById(R.id.linear_Ads);
        TextView txtMessage = dialogConnect.findViewById(R.id.txt_head);
        txtMessage.setText(message);
        AdView adViewDialog = dialogConnect.findViewById(R.id.adView);
        // addView throws when the shared ad view is null (ads off) or already has a parent from an
        // earlier dialog. In that case the catch hides the container and, if ads are enabled,
        // loads the layout's own AdView instead.
        try {
            adDialog.addView(ProfileSettings.adViewDialog);
            adDialog.setVisibility(View.VISIBLE);
            adViewDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere","errror");
            adDialog.setVisibility(View.GONE);
            SetLocalPreferences preferences = new SetLocalPreferences(context);
            if (preferences.getAdEnable()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adViewDialog.loadAd(adRequest);
                adViewDialog.setVisibility(View.VISIBLE);
            }
        }
        // The Handler is bound to the calling thread's looper, which here is the UI thread, so the
        // delayed dismiss runs where dialogs may be touched.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("dialogConnect","dialogConnect");
                dialogConnect.dismiss();
            }
        }, 12000);

        // Runs on every dismissal (timer, back key), so the interstitial can follow either one.
        dialogConnect.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Log.e("Dismiss","Dismiss");
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
    }

    /**
     * Builds the disconnect dialog. Cancel only closes it; the btnReconnect button stops the VPN,
     * turns fast switch off and clears the host's mode and location display. Any way of closing it
     * shows a loaded interstitial.
     */
    private void disconnectDialog(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_disconnect);
        dialog.setCanceledOnTouchOutside(true);
        // Color the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        // Dialog background
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);
        LinearLayout adDisconnectDialog = dialog.findViewById(R.id.linear_adView);
        AdView adViewDisconnectDialog = dialog.findViewById(R.id.adView);
        // Same fallback as in connectDialog: if the shared ad view cannot be attached, the
        // layout's own AdView is loaded when ads are enabled.
        try {
            adDisconnectDialog.addView(ProfileSettings.adViewDialogDisconnect);
            adDisconnectDialog.setVisibility(View.VISIBLE);
            adViewDisconnectDialog.setVisibility(View.GONE);
        } catch (Exception e) {
            Log.e("eeere","errror");
            adDisconnectDialog.setVisibility(View.GONE);
            SetLocalPreferences preferences = new SetLocalPreferences(context);
            if (preferences.getAdEnable()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adViewDisconnectDialog.loadAd(adRequest);
                adViewDisconnectDialog.setVisibility(View.VISIBLE);
                adViewDisconnectDialog.setAdListener(new AdListener(){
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
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                Log.e("Dismiss","Dismiss");
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
            }
        });
        btnCancel.setOnClickListener(view -> {
            dialog.dismiss();
        });
        btnReconnect.setOnClickListener(view -> {
            mConn.service.stopVPN();
            SetLocalPreferences preferences = new SetLocalPreferences(context);
            preferences.setFastSwitch(false);
            try {
                // mCallback stays null when the host activity does not implement
                // DataCommunication; exceptions from the host's setters are swallowed so the
                // dialog still closes.
                if (mCallback != null) {
                    mCallback.setModeVisible(false);
                    mCallback.setLocationImage("");
                }
            } catch (Exception e) {

            }
            dialog.dismiss();
        });
        dialog.show();
    }


    /**
     * When the button does not read "Connect", the VPN is stopped and the profile request waits
     * 6000 ms, giving the service time to go down first. The getActivity check skips the request
     * if the fragment has been detached in that time. When already disconnected, the request
     * starts at once. The dialog text depends on whether mode equals "fast", ignoring case.
     */
    public void reConnect(String location, String mode) {
        if (!btnConnectState.getText().toString().equalsIgnoreCase("Connect")) {
            try {
                mConn.service.stopVPN();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("dialogConnect","dialogConnect");
                        if (getActivity() != null) {
                            getApiProfile(location, mode, getActivity());
                        }
                    }
                }, 6000);
                if (mode.equalsIgnoreCase("fast")) {
                    connectDialog(getActivity(), "Connecting with Fast Mode");
                } else {
                    connectDialog(getActivity(), "Connecting with Normal Mode");
                }
            } catch (Exception e) {

            }

        } else {
            getApiProfile(location, mode, getActivity());
            if (mode.equalsIgnoreCase("fast")) {
                connectDialog(getActivity(), "Connecting with Fast Mode");
            } else {
                connectDialog(getActivity(), "Connecting with Normal Mode");
            }
        }

    }
    /**
     * Code 80 returns a mode and keeps strLocation; code 83 returns a location and keeps strMode.
     * A missing "result" extra falls back to "normal" or "def". Other result codes, or null data
     * on code 83, do nothing, and a null extras bundle throws into the empty catch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == RESTART_VPN_PROFILE) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String result = data.getExtras().getString("result");
                    if (result != null) {
                        reConnect(strLocation, result);
                        strMode = result;
                    } else {
                        reConnect(strLocation, "normal");
                        strMode = "normal";
                    }
                }
            }else if (requestCode == RESTART_VPN_LOCATION) {
                if (resultCode == Activity.RESULT_OK) {
                    Log.e("hhhhhiuuuuuu","ghghhhhh");
                    if (data != null) {
                        String result = data.getExtras().getString("result");
                        if (result != null) {
                            reConnect(result, strMode);
                            strLocation = result;
                        } else {
                            reConnect("def", strMode);
                            strLocation = "def";
                        }
                    }

                }
            }

        }catch (Exception e){

        }

    }
    /**
     * Host activity link, set in onAttach; null when the cast fails, so every use checks it.
     */
    DataCommunication mCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement DataCommunication throws ClassCastException here,
            // which is caught and leaves mCallback null.
            mCallback = (DataCommunication) context;
        } catch (Exception e) {

        }
    }
    /**
     * First tier of the profile lookup, against the stored primary base URL. A successful body
     * stores credentials, location and fast switch, updates the host's mode and flag, and sets the
     * static constants. It then shows the install dialog on redirect, the error dialog on error,
     * or connects. A non-2xx status, null body, thrown exception or network failure falls through
     * to getGitApiProfile; with no internet only a toast is shown.
     */
    private void getApiProfile(String server, String profile, Context context) {
        if (VpnCommonUtils.isConnectingToInternet(context)) {
            SetLocalPreferences preferences = new SetLocalPreferences(context);
            APIService service = retrofitCommon.getAPIService(preferences.getBaseUrl());
            Call<VPNProfileModel> call = service.getProfile(server, profile, "SINGA3", preferences.getLogDataValue());
            call.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                SetLocalPreferences preferences = new SetLocalPreferences(context);
                                // The username is built from getModel and the password from
                                // getDeviceid, each passed through getDetails together with the
                                // session id and the dname flag.
                                preferences.setUserName(retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname()));
                                preferences.setUserPassword(retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname()));
                                preferences.setProfileLocation(response.body().getServer());
                                if (profile.equalsIgnoreCase("fast")) {
                                    preferences.setFastSwitch(true);
                                } else {
                                    preferences.setFastSwitch(false);
                                }
                                try {
                                    if (mCallback != null) {
                                        Log.e("..location.1111", ".." + response.body().getFlag());
                                        if (profile.equalsIgnoreCase("fast")) {
                                            mCallback.setMode("Fast");
                                        } else {
                                            mCallback.setMode("Normal");
                                        }
                                        // The flag is forwarded only when non-empty, so an empty
                                        // flag keeps whatever location image the host showed
                                        // before.
                                        if (response.body().getFlag() != null && !response.body().getFlag().isEmpty()) {
                                            Log.e("..location.2222", ".." + response.body().getFlag());
                                            mCallback.setLocationImage(response.body().getFlag());
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("..locationererrrr.", ".." + response.body().getFlag());

                                }
                                // Set before the redirect and error checks so the error dialog's
                                // Connect button, which calls connectData, uses this response's
                                // host and credentials.
                                ApplicationConstant.TURBO_PROFILE = retrofitCommon.getHostDetails(response.body().getBranch(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_USERNAME = retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_PASSWORD = retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname());
                                if (response.body().getRedirect()) {
                                    showErrorMessageDialog(context, true, response.body().getMessage(), response.body().getUrl());
                                } else if (response.body().getError()) {
                                    showErrorMessageDialog(context, false, response.body().getErrorLog(), "");
                                } else {
                                    connectData();
                                }
                            } catch (Exception e) {
                                // Exceptions outside the callback block, such as from getDetails
                                // or getHostDetails, send the request to the secondary endpoint as
                                // if the call had failed.
                                getGitApiProfile(server, profile, context);
                            }
                        } else {
                            getGitApiProfile(server, profile, context);
                        }
                    } else {
                        getGitApiProfile(server, profile, context);
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                    getGitApiProfile(server, profile, context);
                }
            });
        } else {
            Toast.makeText(context, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Second tier. It first triggers updateFirebase, which may replace the primary base URL for
     * later attempts, then repeats the same request against the stored secondary base URL. Every
     * failure path falls through to getCommonDefaultProfile.
     */
    private void getGitApiProfile(String server, String profile, Context context) {
        updateFirebase();
        if (VpnCommonUtils.isConnectingToInternet(context)) {
            SetLocalPreferences preferences = new SetLocalPreferences(context);
            APIService service = retrofitCommon.getAPIService(preferences.getGitBaseUrl());
            Call<VPNProfileModel> call = service.getProfile(server, profile, "SINGA3", preferences.getLogDataValue());
            call.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                SetLocalPreferences preferences = new SetLocalPreferences(context);
                                preferences.setUserName(retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname()));
                                preferences.setUserPassword(retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname()));
                                preferences.setProfileLocation(response.body().getServer());
                                if (profile.equalsIgnoreCase("fast")) {
                                    preferences.setFastSwitch(true);
                                } else {
                                    preferences.setFastSwitch(false);
                                }
                                try {
                                    if (mCallback != null) {
                                        Log.e("..location.1111", ".." + response.body().getFlag());
                                        if (profile.equalsIgnoreCase("fast")) {
                                            mCallback.setMode("Fast");
                                        } else {
                                            mCallback.setMode("Normal");
                                        }
                                        if (response.body().getFlag() != null && !response.body().getFlag().isEmpty()) {
                                            Log.e("..location.2222", ".." + response.body().getFlag());
                                            mCallback.setLocationImage(response.body().getFlag());
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("..locationererrrr.", ".." + response.body().getFlag());

                                }
                                ApplicationConstant.TURBO_PROFILE = retrofitCommon.getHostDetails(response.body().getBranch(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_USERNAME = retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_PASSWORD = retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname());
                                if (response.body().getRedirect()) {
                                    showErrorMessageDialog(context, true, response.body().getMessage(), response.body().getUrl());
                                } else if (response.body().getError()) {
                                    showErrorMessageDialog(context, false, response.body().getErrorLog(), "");
                                } else {
                                    connectData();
                                }
                            } catch (Exception e) {
                                getCommonDefaultProfile(server, profile, context);
                            }
                        } else {
                            getCommonDefaultProfile(server, profile, context);
                        }
                    } else {
                        getCommonDefaultProfile(server, profile, context);
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                    getCommonDefaultProfile(server, profile, context);
                }
            });
        } else {
            Toast.makeText(context, "please connect to internet", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Last tier, with no network call of its own. It triggers updateGit to refresh the secondary
     * base URL for later attempts, then uses the startup domain, user and password from
     * preferences. It connects only when the startup domain is non-empty; otherwise nothing starts
     * and the connecting dialog simply times out.
     */
    private void getCommonDefaultProfile(String server, String profile, Context context) {
        updateGit();

        SetLocalPreferences preferences = new SetLocalPreferences(context);
        ApplicationConstant.TURBO_PROFILE = preferences.getStartUserDomain();
        ApplicationConstant.PROFILE_USERNAME = preferences.getStartUserName();
        ApplicationConstant.PROFILE_PASSWORD = preferences.getStartUserPass();
        if (ApplicationConstant.TURBO_PROFILE != null && !ApplicationConstant.TURBO_PROFILE.isEmpty()) {
            connectData();
        }
    }

    private void updateFirebase() {
        if (VpnCommonUtils.isConnectingToInternet(getActivity())) {
            try {
                Log.e("gitfirebase----", "gitfirebase---");
                // Reads the string at database path "nameawsgate"; a non-blank value becomes the
                // new primary base URL, while a null or blank one leaves the stored URL as it is.
                DatabaseReference dbref = FirebaseDatabase.getInstance()
                        .getReference("nameawsgate");
                dbref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Check for null
                        try {
                            String baseUrl = dataSnapshot.getValue(String.class);
                            if (baseUrl != null && !baseUrl.trim().isEmpty()) {
                                SetLocalPreferences preferences = new SetLocalPreferences(getActivity());
                                preferences.setBaseUrl(baseUrl);
                            }
                            Log.e("apptittle", "" + baseUrl);
                        } catch (Exception e) {

                        }
                        // Takes the database client offline once the first value has been handled,
                        // so only that first read is used.
                        FirebaseDatabase.getInstance().goOffline();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        // Failed to read value
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Fetches BASIC_CALL relative to BASIC_CALL_GIT with no converter and reads the raw body as a
     * string. It then takes the "gitawsgate" key from the JSON and stores it as the secondary base
     * URL. A null body leaves result empty; a blank or unparsable body keeps the stored URL.
     */
    private void updateGit() {
        try {
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ApplicationConstant.BASIC_CALL_GIT)
                    .build();
            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.getMainBase(ApplicationConstant.BASIC_CALL);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    String result = "";
                    try {
                        result = new String(response.body().bytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (result != null && !result.trim().isEmpty()) {
                        try {
                            JSONObject json = new JSONObject(result);
                            String codeBase = json.getString("gitawsgate");
                            Log.e("codeBase--", "" + codeBase);
                            SetLocalPreferences preferences = new SetLocalPreferences(getActivity());
                            preferences.setGitBaseUrl(codeBase);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Error dialog. When isInstall is true the button reads "Install" and opens link with
     * ACTION_VIEW; otherwise it reads "Connect" and calls connectData with the constants the
     * failed response already set.
     */
    private void showErrorMessageDialog(Context context, final boolean isInstall, String message, String link) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_install);
        dialog.setCanceledOnTouchOutside(true);
        // Color the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(context, R.color.colorStatus));
        }
        // Dialog background
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);
        TextView txt_center = dialog.findViewById(R.id.txt_center);
        txt_center.setText(message);
        if (isInstall) {
            btnReconnect.setText("Install");
        } else {
            btnReconnect.setText("Connect");
        }
        btnReconnect.setOnClickListener(view -> {
            if (isInstall) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                dialog.dismiss();
            } else {
                connectData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Compares the stored IP and block flag with the response's getYouare and isBlock. If both
     * match, saved credentials are reused; otherwise a fresh profile is requested with "def" and
     * "normal". For example, stored A/false against a response of A/false reuses credentials,
     * while a response of B/false fetches a new profile. Both values are then saved for the next
     * comparison. Any failure, including a null stored IP throwing in the comparison, falls back
     * to connectSavedProfile without saving.
     */
    private void getMyIp(Context context) {
        if (VpnCommonUtils.isConnectingToInternet(context)) {
            SetLocalPreferences preferences = new SetLocalPreferences(context);
            APIService service = retrofitCommon.getAPIService(preferences.getBaseUrl());
            Call<MyIpDetails> call = service.getMyIP();
            call.enqueue(new Callback<MyIpDetails>() {
                @Override
                public void onResponse(Call<MyIpDetails> call, Response<MyIpDetails> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                SetLocalPreferences preferences = new SetLocalPreferences(context);
                                Log.e("api--", "re");
                                if(preferences.getMyIp().equalsIgnoreCase(response.body().getYouare()) && preferences.getBlock()==response.body().isBlock()) {
                                    Log.e("api--", "true");
                                    connectSavedProfile();
                                }else {
                                    Log.e("api--", "false");
                                    getApiProfile("def", "normal", getActivity());
                                }
                                preferences.setMyIp(response.body().getYouare());
                                preferences.setBlock(response.body().isBlock());
                            } catch (Exception e) {
                                connectSavedProfile();
                            }
                        } else {
                            connectSavedProfile();
                        }
                    } else {
                        connectSavedProfile();
                    }
                }

                @Override
                public void onFailure(Call<MyIpDetails> call, Throwable t) {
                    connectSavedProfile();
                }
            });
        } else {
            Toast.makeText(context, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Reuses saved credentials only when domain, username and password are all non-null and
     * non-empty. If any one is missing, a fresh profile is requested from the primary endpoint
     * instead.
     */
    private void connectSavedProfile(){
        SetLocalPreferences preferences = new SetLocalPreferences(getActivity());
        if (preferences.getUserDomain() != null && !preferences.getUserDomain().isEmpty() && preferences.getUserName() != null && !preferences.getUserName().isEmpty() && preferences.getUserPassword() != null && !preferences.getUserPassword().isEmpty()) {
            Log.e("api--", "old");
            ApplicationConstant.TURBO_PROFILE = preferences.getUserDomain();
            ApplicationConstant.PROFILE_USERNAME = preferences.getUserName();
            ApplicationConstant.PROFILE_PASSWORD = preferences.getUserPassword();
            connectData();
        } else {
            Log.e("api--", "new");
            getApiProfile("def", "normal", getActivity());
        }
    }
}
