/*
 * Activity that lists server locations for the user to pick. onCreate styles the window, loads a
 * banner ad, and fills the RecyclerView from ApplicationConstant.locationSets when that list has
 * items; otherwise it fetches the list through Retrofit from the stored base URL. A failed or
 * unusable response shows a refresh button, and tapping it runs gitUpdate. gitUpdate fetches a
 * JSON config, stores the URLs it holds in SetLocalPreferences, and retries the fetch with that
 * config's "locationawsgate" URL. Picking a row is handled by LocationAdapter, which returns the
 * choice and finishes this Activity.
 */
package singa.fa.stud.ch.activityUI.serverlocation;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

import singa.fa.stud.ch.R;
import singa.fa.stud.ch.applocalData.SetLocalPreferences;
import singa.fa.stud.ch.retrofit.APIService;
import singa.fa.stud.ch.retrofit.retrofitCommon;
import singa.fa.stud.ch.utils.ApplicationConstant;
import singa.fa.stud.ch.utils.VpnCommonUtils;

public class LocationSet extends AppCompatActivity {
    LinearLayout linearBack;
    Button btnRefresh;
    RecyclerView recyclerViewLocation;
    LocationAdapter locationAdapter;
    SetLocalPreferences customPreferences;
    private AdView mAdView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passing the flag as its own mask changes only that flag and leaves the other window
        // flags as they are.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING,
                WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);

        // setStatusBarColor exists only from API 21, and the colour shows only while
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(ContextCompat.getColor(this, R.color.colorStatus));
        }
        setContentView(R.layout.activity_location);
        btnRefresh = findViewById(R.id.btnRefresh);
        // Hidden at start; only the failure paths of getApiLocation make it visible.
        btnRefresh.setVisibility(View.GONE);
        customPreferences = new SetLocalPreferences(LocationSet.this);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // gitUpdate runs only while the button is enabled, and the button is then
                // disabled. It stays disabled until a gitUpdate callback or a failed location
                // fetch enables it again, so repeated taps start no second request.
                if (btnRefresh.isEnabled()) {
                    gitUpdate();
                }
                btnRefresh.setEnabled(false);
            }
        });
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        recyclerViewLocation = findViewById(R.id.recyview_location);
        linearBack = findViewById(R.id.liear_back);
        linearBack.setOnClickListener(view -> finish());
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        // set LayoutManager to RecyclerView
        recyclerViewLocation.setLayoutManager(layoutManager);
        // A non-empty cached list is shown without any network call; a null or empty list falls
        // back to the API.
        if (ApplicationConstant.locationSets != null && ApplicationConstant.locationSets.size() > 0) {
            locationAdapter = new LocationAdapter(LocationSet.this, ApplicationConstant.locationSets);
            recyclerViewLocation.setAdapter(locationAdapter);
        } else {
            getApiLocation(LocationSet.this, customPreferences.getBaseUrl());

        }

    }

    /**
     * baseUrl is used as given: onCreate passes the stored base URL, and gitUpdate passes the
     * "locationawsgate" value from the config.
     */
    private void getApiLocation(Context mContext, String baseUrl) {

        // When offline, only a toast is shown; the refresh button's visibility and enabled state
        // are left unchanged.
        if (VpnCommonUtils.isConnectingToInternet(mContext)) {

            // Retrofit on Android delivers enqueue callbacks on the main thread, so the views
            // below are changed directly.
            Call<LocationMain> call = retrofitCommon.getAPIService(baseUrl).getLocation("SINGA3");
            call.enqueue(new retrofit2.Callback<LocationMain>() {
                @Override
                public void onResponse(Call<LocationMain> call, Response<LocationMain> response) {

                    // A non-2xx status, a null body, and an exception while building the list all
                    // end the same way: the refresh button is enabled and shown.
                    if (response.isSuccessful()) {
                        if (response != null && response.body() != null) {

                            try {
                                // A null or empty list is not treated as a failure: the current
                                // adapter and the button state stay as they were.
                                if (response.body().getData() != null && !response.body().getData().isEmpty()) {
                                    // Hides a refresh button that an earlier failure made visible.
                                    btnRefresh.setVisibility(View.GONE);
                                    List<LocationItem> locationSets = response.body().getData();
                                    Log.e("locationSets", "locationSets" + locationSets.size());
                                    // A new adapter replaces the old one instead of updating its
                                    // list.
                                    locationAdapter = new LocationAdapter(LocationSet.this, locationSets);
                                    recyclerViewLocation.setAdapter(locationAdapter);

                                }
                            } catch (Exception e) {
                                btnRefresh.setEnabled(true);
                                btnRefresh.setVisibility(View.VISIBLE);
                            }
                        } else {
                            btnRefresh.setEnabled(true);
                            btnRefresh.setVisibility(View.VISIBLE);
                        }
                    } else {
                        btnRefresh.setEnabled(true);
                        btnRefresh.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(Call<LocationMain> call, Throwable t) {
                    btnRefresh.setEnabled(true);
                    btnRefresh.setVisibility(View.VISIBLE);
                }
            });
        } else {
            Toast.makeText(mContext, "please connect to internet", Toast.LENGTH_SHORT).show();
        }


    }



    /**
     * Builds its own Retrofit client with body logging, aimed at
     * ApplicationConstant.BASIC_CALL_GIT, and requests the path in ApplicationConstant.BASIC_CALL.
     */
    private void gitUpdate() {
        try {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
            // BODY logs full request and response headers and bodies.
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .addInterceptor(logging);
            // No converter factory is added, so the response arrives as a raw ResponseBody and is
            // parsed by hand below.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(ApplicationConstant.BASIC_CALL_GIT)
                    .client(httpClient.build())
                    .build();
            APIService service = retrofit.create(APIService.class);
            Call<ResponseBody> call = service.getMainBase(ApplicationConstant.BASIC_CALL);
            call.enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String res = null;
                    try {
                        // A null body throws here. The catch turns that into an empty string,
                        // which leads to the else branch that enables the refresh button.
                        res = new String(response.body().bytes());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        res = "";
                    }

                    if (res != null && !res.trim().isEmpty()) {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // getString throws when a key is missing. All three keys are read
                            // before anything is stored, so a config lacking any of them changes
                            // no preference.
                            String codeBase = jsonObject.getString("gitawsgate");
                            String firebaseawsgate = jsonObject.getString("firebaseawsgate");
                            String locationawsgate = jsonObject.getString("locationawsgate");
                            Log.e("codeBase--", "" + codeBase);
                            SetLocalPreferences preferences = new SetLocalPreferences(LocationSet.this);
                            preferences.setGitBaseUrl(codeBase);
                            preferences.setGitEnable(true);
                            // firebaseawsgate becomes the base URL that LocationAdapter uses for
                            // images and that onCreate uses for later location fetches.
                            preferences.setBaseUrl(firebaseawsgate);
                            // The retry uses locationawsgate directly, not the base URL just
                            // stored.
                            getApiLocation(LocationSet.this, locationawsgate);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Re-enables the button only; it is already visible, since gitUpdate can
                        // run only from a visible button.
                        btnRefresh.setEnabled(true);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    btnRefresh.setEnabled(true);
                }
            });
        } catch (Exception ex) {
            // Catches exceptions thrown while the client is built; Retrofit's baseUrl throws
            // IllegalArgumentException for a malformed URL or a path not ending in "/".
            ex.printStackTrace();
        }
    }
}
