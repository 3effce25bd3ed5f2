/*
 * Runs at app launch: it sets the theme, resets application state, and then either gathers consent
 * or goes straight to preloading an app-open ad and fetching startup data. Users outside the EEA
 * preload the ad when the splash-ad preference allows it and then fetch data, while EEA users go
 * through checkConsentInfo first. getStartUpData posts to the server and stores the returned
 * anonymous id and default station. Every outcome of that request ends in loadHome, which waits
 * 1.5 seconds, opens the bottom-navigation screen only if the app is still in the foreground, and
 * finishes the splash either way.
 */
package in.live.radiofm.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.asynctask.PostFirebaseMessagingIdTask;
import in.live.radiofm.remote.helper.EEAConsentHelper;
import in.live.radiofm.remote.helper.NetworkAPIHandler;
import in.live.radiofm.remote.helper.PreferenceHelper;
import in.live.radiofm.remote.model.StationModel;
import in.live.radiofm.utils.adshelper.OpenAdSplash;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set the theme before the view is created
        if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
            setTheme(R.style.darkTheme);
        } else {
            setTheme(R.style.AppTheme);
        }
        super.onCreate(savedInstanceState);
        AppApplication.getInstance().reset();
        setContentView(R.layout.activity_splash);

        /*
        Firebase messaging token
         */
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                    }
                });
        AppApplication.getInstance().setAdVisibility(true);
        // EEA users take the consent path; everyone else goes on to the preference check and the
        // data fetch.
        if (EEAConsentHelper.getInstance().isUserFromEEALocation(getApplicationContext())) {
            checkConsentInfo();
        } else {
            if (PreferenceHelper.shouldShowSplashOpenAd(getApplicationContext())) {
                // A fresh ad is requested when none is loaded or the stored one has expired, and
                // the old one is discarded first so the new load replaces it.
                if (!OpenAdSplash.getInstance().isAdLoaded() || PreferenceHelper.isOpenAdExpired(this)) {
                    OpenAdSplash.getInstance().discardLoadedAd();
                    OpenAdSplash.getInstance().loadOpenAdSplash();
                }
            }
            getStartUpData();
        }
    }

    /*
   Consent check on entry
    */
    private void checkConsentInfo() {
        try {
            // With consent already recorded, the ad is refreshed without consulting the splash-ad
            // preference; without consent, the consent flow is started only when a network is
            // available, and otherwise launch goes on to the startup data.
            if (EEAConsentHelper.getInstance().isUserConsentTaken(getApplicationContext())) {
                if (!OpenAdSplash.getInstance().isAdLoaded() || PreferenceHelper.isOpenAdExpired(this)) {
                    OpenAdSplash.getInstance().discardLoadedAd();
                    OpenAdSplash.getInstance().loadOpenAdSplash();
                }
                getStartUpData();
            } else if (NetworkAPIHandler.isNetworkAvailable(getApplicationContext())) {
                EEAConsentHelper.getInstance().checkConsentStatus(SplashActivity.this,
                        new EEAConsentHelper.OnEEAConsentListener() {
                            @Override
                            public void onConsentStart() {

                            }

                            @Override
                            public void onConsentComplete() {
                                // Consent completion continues straight to the startup data.
                                getStartUpData();
                            }

                            @Override
                            public void onConsentError(String error) {
                                // A consent error also leads on to the startup data, through
                                // consentTryAgain, so a consent problem does not block launch.
                                consentTryAgain();
                            }
                        });
            } else {
                getStartUpData();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    consent try again
     */
    private void consentTryAgain() {
        // Warns EEA users with a long toast that the consent dialog failed, then proceeds
        // regardless of location.
        if (EEAConsentHelper.getInstance().isUserFromEEALocation(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getString(R.string.consent_dialog_error),
                    Toast.LENGTH_LONG).show();
        }
        getStartUpData();
    }

    /*
    post the messaging id and read the startup data, then open home
     */
    private void getStartUpData() {
        // All outcomes of the request, whether success, cancel or error, end in loadHome, so
        // launch always moves on once the task reports back.
        new PostFirebaseMessagingIdTask(new PostFirebaseMessagingIdTask.CallBack() {
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(String result) {
                try {
                    // A non-empty response with success equal to 1 supplies an anonymous id,
                    // stored only when non-empty, and optionally splash_data, which is copied
                    // field by field into the current station. Invalid JSON or a missing key
                    // throws, skips the remaining parsing and is printed, but loadHome still runs.
                    if (!TextUtils.isEmpty(result)) {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 1) {
                            String anonymous_id = jsonObject.getString("a_id");
                            if (!TextUtils.isEmpty(anonymous_id)) {
                                PreferenceHelper.setAnonymousId(AppApplication.getInstance(),
                                        anonymous_id);
                            }
                            if (jsonObject.has("splash_data")) {
                                JSONObject station_obj = jsonObject.getJSONObject("splash_data");
                                StationModel defaultStation = new StationModel();
                                defaultStation.setStationId(station_obj.getString("id"));
                                defaultStation.setStationName(station_obj.getString("name"));
                                defaultStation.setStationImage(station_obj.getString("image"));
                                defaultStation.setStationGenre(station_obj.getString("genre"));
                                defaultStation.setStationRegion(station_obj.getString("region"));
                                defaultStation.setStationStreamLink(station_obj.getString("st_link"));
                                defaultStation.setStationCountryName(station_obj.getString("country_name"));
                                defaultStation.setPaidStation(station_obj.getString("paid_station"));
                                defaultStation.setSubscriptionType(station_obj.getString("subscribe_type"));
                                AppApplication.getInstance().setCurrentModel(defaultStation);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadHome();
            }

            @Override
            public void onCancel() {
                loadHome();
            }

            @Override
            public void onError() {
                loadHome();
            }
        });
    }

    // goto home page
    private void loadHome() {
        // Runs on the main looper after 1500 ms, so the splash stays up at least that long after
        // the response. If the app went to the background in the meantime, the splash just
        // finishes without opening home.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (AppApplication.getInstance().isForeground()) {
                    startActivity(new Intent(getApplicationContext(),
                            BottomNavigationActivity.class));
                    finish();
                } else {
                    finish();
                }
            }
        }, 1500);
    }
}
