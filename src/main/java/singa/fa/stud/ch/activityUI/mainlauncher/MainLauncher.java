/*
 * Runs a splash screen that fetches remote configuration and then opens ConnectHome. onCreate
 * shows a terms dialog until the user accepts it, and otherwise calls startAfterTerms. That method
 * binds a VPNConnector, reads a Firebase "config" node and a JSON file into SetLocalPreferences
 * base URLs, and after 2 s checks whether the VPN service reported a connection. If connected, it
 * loads server locations and opens home after 8 s; otherwise, 2 s later, it loads locations,
 * requests a VPN profile from the stored base URL (or the git URL as fallback), and opens home
 * after 6 s unless the profile response raised a dialog. The gotoHomeConnect and isDialogShown
 * flags carry results from the async callbacks to these delayed runnables.
 */
package singa.fa.stud.ch.activityUI.mainlauncher;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.activityUI.appfillter.AppFilterTools;
import singa.fa.stud.ch.activityUI.connecthome.ConnectHome;
import singa.fa.stud.ch.activityUI.serverlocation.LocationMain;
import singa.fa.stud.ch.appcore.OpenVpnService;
import singa.fa.stud.ch.appcore.VPNConnector;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;
import singa.fa.stud.ch.retrofit.APIService;
import singa.fa.stud.ch.retrofit.DisconnectAppListModel;
import singa.fa.stud.ch.retrofit.VPNProfileModel;
import singa.fa.stud.ch.retrofit.retrofitCommon;
import singa.fa.stud.ch.utils.ApplicationConstant;
import singa.fa.stud.ch.utils.VpnCommonUtils;

public class MainLauncher extends AppCompatActivity {
    private AdView mAdView;
    private AdView adViewBottom;
    private ProgressBar progressBar;
    /**
     * Counts from 0 to 100 in steps of 1. It is written by the worker thread in startAfterTerms
     * and read by the runnables that thread posts.
     */
    private int progressStatus = 0;
    /**
     * Created while the activity is constructed on the main thread, so runnables the worker thread
     * posts here update progressBar on the UI thread.
     */
    private Handler handler = new Handler();
    SetLocalPreferences customPreferences;
    /**
     * Set by the VPNConnector callback when the service reports STATE_CONNECTED. It is read once,
     * when the first 2 s timer in startAfterTerms fires.
     */
    boolean gotoHomeConnect=false;
    /**
     * Set when a profile response opens the redirect or error dialog. It stops
     * goToVpnHomeUnlessDialog from leaving the screen while that dialog is up.
     */
    boolean isDialogShown=false;
    /**
     * Bound in startAfterTerms and unbound in onDestroy. It stays null if startAfterTerms never
     * ran.
     */
    private VPNConnector mConn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        // The completion callback is empty; nothing here waits for ads initialization.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        customPreferences = new SetLocalPreferences(MainLauncher.this);
        // Both banners load only when the stored ad flag is true; otherwise mAdView and
        // adViewBottom stay null.
        if (customPreferences.getAdEnable()) {
            mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            adViewBottom = findViewById(R.id.adViewBottom);
            AdRequest adRequestBottom = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequestBottom);
        }
        progressBar = findViewById(R.id.progressBar);
        // Until acceptance is stored, the terms dialog blocks startup. Its button calls
        // startAfterTerms and saves acceptance, so later launches go straight to startAfterTerms.
        if (!customPreferences.getTermsAndCondition()) {
            showTermsAndConditionDialog(MainLauncher.this);
        } else {
            startAfterTerms();
        }


    }

    /**
     * Starts the location fetch, then opens ConnectHome after a fixed 8000 ms whether or not the
     * fetch has finished. Locations reach the next screen through
     * ApplicationConstant.locationSets.
     */
    private void goToVpnHome() {
        getApiLocation(MainLauncher.this);
        new Handler().postDelayed(() -> {
                startActivity(new Intent(this, ConnectHome.class));
                finish();
        }, 8000);
    }

    /**
     * Same as goToVpnHome but with a 6000 ms delay. isDialogShown is checked when the timer fires,
     * so a dialog raised by a profile response within those 6 s keeps the user on this screen.
     */
    private void goToVpnHomeUnlessDialog() {
        getApiLocation(MainLauncher.this);
        new Handler().postDelayed(() -> {
            if (!isDialogShown) {
                startActivity(new Intent(MainLauncher.this, ConnectHome.class));
                finish();
            }
        }, 6000);
    }

    /**
     * Queues an asynchronous location request with the fixed "SINGA3" argument against the stored
     * base URL; without a connection it only shows a toast.
     */
    private void getApiLocation(Context mContext) {
        boolean connected = VpnCommonUtils.isConnectingToInternet(mContext);
        if (connected) {
            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
            APIService apiService = retrofitCommon.getAPIService(customPreferences.getBaseUrl());
            Call<LocationMain> call = apiService.getLocation("SINGA3");
            call.enqueue(new Callback<LocationMain>() {
                @Override
                public void onResponse(Call<LocationMain> call, Response<LocationMain> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                // A null or empty list leaves the previous
                                // ApplicationConstant.locationSets untouched.
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    ApplicationConstant.locationSets = response.body().getData();
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                // Failures are ignored, so locationSets keeps whatever it already held.
                @Override
                public void onFailure(Call<LocationMain> call, Throwable t) {
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "config" node once; all errors, including a cancelled read, are swallowed and
     * nothing is stored.
     */
    private void firebaseCall() {
        try {
            final FirebaseDatabase database = FirebaseDatabase.getInstance();
            final DatabaseReference ref = database.getReference().child("config");
            ref.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    try {
                        boolean adEnable;
                        String awsGate = "";
                        String log = "";
                        if (dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0) {
                            Map<String, Object> data = (Map<String, Object>) dataSnapshot.getValue();
                            // When awsgate is present, adenable and log are read too. If either is
                            // missing, toString throws, the catch below swallows it, and no
                            // preference is written.
                            if (data.get("awsgate") != null) {
                                // Example: "TRUE" or "true" gives true; any other text, such as
                                // "yes", gives false.
                                adEnable = data.get("adenable").toString().equalsIgnoreCase("true");
                                awsGate = data.get("awsgate").toString();
                                log = data.get("log").toString();
                            } else {
                                adEnable = true;
                            }
                        } else {
                            adEnable = true;
                        }
                        // With no awsgate value, awsGate stays "" and nothing is written, so the
                        // stored ad flag and base URL keep their previous values.
                        if (awsGate != null && !awsGate.trim().isEmpty()) {
                            SetLocalPreferences customPreferences = new SetLocalPreferences(MainLauncher.this);
                            customPreferences.setBaseUrl(awsGate);
                            // Each time a new base URL is applied, the three start-user values are
                            // reset to empty strings.
                            customPreferences.setStartUserDomain("");
                            customPreferences.setStartUserPass("");
                            customPreferences.setStartUserName("");
                            customPreferences.setAdEnable(adEnable);
                            customPreferences.setLogDataValue(log);
                            Log.e("appTitle--", "passs");
                            customPreferences.setFirebase(true);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Runs only while the git flag is false. After one successful parse, setGitEnable(true) makes
     * later launches skip this request.
     */
    private void gitUpdate() {
        SetLocalPreferences localPreferences = new SetLocalPreferences(MainLauncher.this);
        if (!localPreferences.getGitEnable()) {
            try {
                HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
                // BODY level logs the full request and response bodies.
                httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(httpLoggingInterceptor)
                        .build();
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl(ApplicationConstant.BASIC_CALL_GIT)
                        .client(client)
                        .build();
                APIService service = retrofit.create(APIService.class);
                Call<ResponseBody> call = service.getMainBase(ApplicationConstant.BASIC_CALL);
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        String result = "";
                        try {
                            // On an HTTP error response body() is null, so bytes() throws. The
                            // catch leaves result as "" and nothing is parsed.
                            result = new String(response.body().bytes());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (result != null && !result.trim().isEmpty()) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // All three getString calls run before any setter. If any key is
                                // missing, JSONException skips every write, including the git
                                // flag, so the fetch is retried next launch.
                                String gitaws = jsonObject.getString("gitawsgate");
                                String firebaseAws = jsonObject.getString("firebaseawsgate");
                                String log = jsonObject.getString("log");
                                SetLocalPreferences customPreferences = new SetLocalPreferences(MainLauncher.this);
                                customPreferences.setGitBaseUrl(gitaws);
                                customPreferences.setGitEnable(true);
                                // Writes the same base URL preference that firebaseCall writes;
                                // whichever callback finishes last decides the stored value.
                                customPreferences.setBaseUrl(firebaseAws);
                                customPreferences.setLogDataValue(log);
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
    }

    /**
     * Requests a profile for the given server and profile, passing "SINGA3" and the stored log
     * value. On success it stores connection details, the app filter list, and flags that may open
     * a dialog.
     */
    private void getApiProfile(String server, String profile, Context mContext) {
        boolean connected = VpnCommonUtils.isConnectingToInternet(mContext);
        if (connected) {
            Log.e("getApiProfile", "getApiProfile---");
            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
            APIService apiService = retrofitCommon.getAPIService(customPreferences.getBaseUrl());
            Call<VPNProfileModel> call = apiService.getProfile(server, profile, "SINGA3", customPreferences.getLogDataValue());
            call.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful()) {
                        Log.e("rede", "");
                        if (response != null && response.body() != null) {
                            try {
                                Log.e("rede", "");
                                SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
                                // The branch, model and deviceid fields are each passed through
                                // retrofitCommon with sessionid and the dname flag before storing.
                                // The same three results are recomputed into ApplicationConstant
                                // statics below.
                                customPreferences.setUserDomain(retrofitCommon.getHostDetails(response.body().getBranch(), response.body().getSessionid(), response.body().isDname()));
                                customPreferences.setUserName(retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname()));
                                customPreferences.setUserPassword(retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname()));
                                customPreferences.setMyIp(response.body().getMyip());
                                customPreferences.setProfileLocation(response.body().getServer());
                                customPreferences.setInterstitialAdEnable(response.body().getViewAds());
                                // "fast" in any letter case stores true. The launcher passes
                                // "normal", which stores false.
                                if (profile.equalsIgnoreCase("fast")) {
                                    customPreferences.setFastSwitch(true);
                                } else {
                                    customPreferences.setFastSwitch(false);
                                }
                                ApplicationConstant.TURBO_PROFILE = retrofitCommon.getHostDetails(response.body().getBranch(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_USERNAME = retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_PASSWORD = retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname());
                                // Built fresh for each response. A missing or empty app list still
                                // reaches setDisabledPackages, as an empty list.
                                List<String> disconnectAppList = new ArrayList<>();
                                disconnectAppList.clear();
                                if (response.body().getAppList() != null && !response.body().getAppList().isEmpty()) {

                                    List<DisconnectAppListModel> disconnectAppListModels = response.body().getAppList();
                                    for (DisconnectAppListModel model : disconnectAppListModels) {
                                        disconnectAppList.add(model.getPackageName());
                                    }

                                }
                                AppFilterTools.setDisabledPackages(MainLauncher.this, disconnectAppList);
                                // Redirect is checked first. A redirect shows an Install button
                                // that opens the url; an error shows a Connect button that goes
                                // straight home.
                                if (response.body().getRedirect()) {
                                    // Set before the dialog is shown, so the pending 6 s timer in
                                    // goToVpnHomeUnlessDialog does not navigate away from it.
                                    isDialogShown=true;
                                    showErrorMessageDialog(mContext, true, response.body().getMessage(), response.body().getUrl());
                                } else if (response.body().getError()) {
                                    isDialogShown=true;
                                    showErrorMessageDialog(mContext, false, response.body().getErrorLog(), "");
                                }
                            } catch (Exception e) {
                                Log.e("ex", "" + e.getMessage());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                    Log.e("onFailure", "" + t.getMessage());
                    // A network failure refreshes the stored base URL from Firebase; this request
                    // itself is not retried here.
                    updateFirebase();
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the "nameawsgate" value and stores it as the base URL if it is non-blank.
     */
    private void updateFirebase() {
        boolean connected = VpnCommonUtils.isConnectingToInternet(MainLauncher.this);
        if (connected) {
            try {
                Log.e("gitfirebase----", "gitfirebase---");
                final FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference dbref = database.getReference("nameawsgate");
                // addValueEventListener keeps listening, but goOffline after the first delivery
                // disconnects the shared Firebase instance.
                dbref.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        try {
                            // A null or blank value leaves the stored base URL unchanged. A
                            // non-string value makes getValue throw, which the catch swallows.
                            String baseUrl = dataSnapshot.getValue(String.class);
                            if (baseUrl != null && !baseUrl.trim().isEmpty()) {
                                SetLocalPreferences customPreferences = new SetLocalPreferences(MainLauncher.this);
                                customPreferences.setBaseUrl(baseUrl);
                            }
                            Log.e("apptittle", "" + baseUrl);
                        } catch (Exception e) {
                        }
                        // Runs even when parsing failed, because it sits after the try block.
                        FirebaseDatabase.getInstance().goOffline();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            } catch (Exception e) {
            }
        }

    }


    /**
     * Same flow as getApiProfile, but against the git base URL. Failures are ignored instead of
     * triggering updateFirebase, and exceptions in onResponse are swallowed without logging.
     */
    private void getGitApiProfile(String server, String profile, Context mContext) {
        boolean connected = VpnCommonUtils.isConnectingToInternet(mContext);
        if (connected) {
            Log.e("git----", "gittProfile---");
            SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
            APIService apiService = retrofitCommon.getAPIService(customPreferences.getGitBaseUrl());
            Call<VPNProfileModel> call = apiService.getProfile(server, profile, "SINGA3", customPreferences.getLogDataValue());
            call.enqueue(new Callback<VPNProfileModel>() {
                @Override
                public void onResponse(Call<VPNProfileModel> call, Response<VPNProfileModel> response) {
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {
                            try {
                                SetLocalPreferences customPreferences = new SetLocalPreferences(mContext);
                                customPreferences.setUserDomain(retrofitCommon.getHostDetails(response.body().getBranch(), response.body().getSessionid(), response.body().isDname()));
                                customPreferences.setUserName(retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname()));
                                customPreferences.setUserPassword(retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname()));
                                customPreferences.setMyIp(response.body().getMyip());
                                customPreferences.setProfileLocation(response.body().getServer());
                                customPreferences.setInterstitialAdEnable(response.body().getViewAds());
                                if (profile.equalsIgnoreCase("fast")) {
                                    customPreferences.setFastSwitch(true);
                                } else {
                                    customPreferences.setFastSwitch(false);
                                }
                                ApplicationConstant.TURBO_PROFILE = retrofitCommon.getHostDetails(response.body().getBranch(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_USERNAME = retrofitCommon.getDetails(response.body().getModel(), response.body().getSessionid(), response.body().isDname());
                                ApplicationConstant.PROFILE_PASSWORD = retrofitCommon.getDetails(response.body().getDeviceid(), response.body().getSessionid(), response.body().isDname());
                                List<String> disconnectAppList = new ArrayList<>();
                                disconnectAppList.clear();
                                if (response.body().getAppList() != null && !response.body().getAppList().isEmpty()) {
                                    List<DisconnectAppListModel> disconnectAppListModels = response.body().getAppList();
                                    for (DisconnectAppListModel model : disconnectAppListModels) {
                                        disconnectAppList.add(model.getPackageName());
                                    }

                                }
                                AppFilterTools.setDisabledPackages(MainLauncher.this, disconnectAppList);
                                if (response.body().getRedirect()) {
                                    isDialogShown=true;
                                    showErrorMessageDialog(mContext, true, response.body().getMessage(), response.body().getUrl());
                                } else if (response.body().getError()) {
                                    isDialogShown=true;
                                    showErrorMessageDialog(mContext, false, response.body().getErrorLog(), "");
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Call<VPNProfileModel> call, Throwable t) {
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * isInstall selects both the button label and its action: open myLink in a browser, or go
     * home.
     */
    private void showErrorMessageDialog(Context mContext, boolean isInstall, String strMessage, String myLink) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error_install);
        // Tapping outside dismisses the dialog, but isDialogShown stays true, so the 6 s timer
        // still will not navigate.
        dialog.setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        // The dialog fills the whole screen.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);
        TextView txtMsg = dialog.findViewById(R.id.txt_center);
        txtMsg.setText(strMessage);
        if (isInstall) {
            btnReconnect.setText("Install");
        } else {
            btnReconnect.setText("Connect");
        }

        btnReconnect.setOnClickListener(view -> {
            if (isInstall) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(myLink));
                startActivity(browse);
                dialog.dismiss();
            } else {
                goToVpnHomeDirect();
                dialog.dismiss();

            }
        });
        dialog.show();
    }

    /**
     * Navigates at once, with no timer; used by the Connect button of the error dialog.
     */
    private void goToVpnHomeDirect() {
        startActivity(new Intent(MainLauncher.this, ConnectHome.class));
        finish();
    }

    /**
     * Shows the terms dialog; its button is the path that continues startup.
     */
    private void showTermsAndConditionDialog(Context mContext) {
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_termsandcondition);
        // Taps outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            dialog.getWindow().setStatusBarColor(ContextCompat.getColor(mContext, R.color.colorStatus));
        }
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(mContext, R.drawable.dialog_bg));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Button btnReconnect = dialog.findViewById(R.id.btnReconnect);
        btnReconnect.setOnClickListener(view -> {
            // startAfterTerms runs before acceptance is stored. The stored flag makes onCreate
            // skip this dialog on the next launch.
            dialog.dismiss();
            startAfterTerms();
            customPreferences.setTermsAndCondition(true);
        });
        dialog.show();
    }

    private void startAfterTerms() {
        // onUpdate runs on service updates and reads the state through mConn.service. It only ever
        // sets gotoHomeConnect to true, never back to false.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService s) {
                if (mConn.service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                    Log.e("launcher  ", "load");
                    gotoHomeConnect = true;
                }
            }
        };
        // Firebase is initialized before firebaseCall and updateFirebase call
        // FirebaseDatabase.getInstance.
        FirebaseApp.initializeApp(this);
        boolean connected = VpnCommonUtils.isConnectingToInternet(MainLauncher.this);
        // Without a connection only a toast appears; no timer is posted, so the launcher stays
        // open.
        if (connected) {
            firebaseCall();
            gitUpdate();
            // The 2 s wait gives the VPNConnector time to report a connected service before
            // gotoHomeConnect is checked.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (gotoHomeConnect) {
                        Log.e("launcher  ", "connect");
                        goToVpnHome();
                    } else {
                        Log.e("launcher  ", "notconnect");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The 6 s timer starts before the profile request, so the response
                                // has about 6 s to set isDialogShown.
                                goToVpnHomeUnlessDialog();
                                try {
                                    // The Firebase or JSON base URL is preferred, with the git URL
                                    // as fallback. The fetches started above may not have
                                    // finished, so the values may come from an earlier launch. If
                                    // both are blank, no profile is requested.
                                    if (customPreferences.getBaseUrl() != null && !customPreferences.getBaseUrl().trim().isEmpty() && customPreferences.getBaseUrl().trim().length() > 0) {
                                        getApiProfile("def", "normal", MainLauncher.this);

                                    } else if (customPreferences.getGitBaseUrl() != null && !customPreferences.getGitBaseUrl().trim().isEmpty() && customPreferences.getGitBaseUrl().trim().length() > 0) {
                                        getGitApiProfile("def", "normal", MainLauncher.this);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, 2000);
                    }
                }
            }, 2000);
            new Thread(new Runnable() {
                public void run() {
                    // 100 steps of 100 ms take about 10 s, longer than the 6 s or 8 s navigation
                    // delays.
                    while (progressStatus < 100) {
                        progressStatus += 1;
                        handler.post(new Runnable() {
                            public void run() {
                                // progressStatus is read when the runnable executes, so the bar
                                // may show a later value than the one at posting time.
                                progressBar.setProgress(progressStatus);
                            }
                        });
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            Toast.makeText(MainLauncher.this, "please connect to internet", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mConn is null when the terms were never accepted, because startAfterTerms never ran.
        if (mConn != null)
            mConn.unbind();
    }
}
