package in.live.radiofm.utils.adshelper;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.EEAConsentHelper;
import in.live.radiofm.remote.helper.PreferenceHelper;

import java.util.concurrent.TimeUnit;

/**
 * Holds one app open ad in a static field. Expiry is tracked by a preference flag, which a worker
 * sets after two hours.
 */
public class OpenAdSplash {
    private static final OpenAdSplash ourInstance = new OpenAdSplash();
    public static AppOpenAd appOpenAd;
    private boolean isLoaded = false;
    private OnOpenAdCloseListener mListener;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;

    //AdMob App Open ad unit ID.(currently this is a test id)
    private static final String AD_UNIT_ID_TEST = "ca-app-pub-3940256099942544/3419835294";

    private static final String TIMER_WORK_TAG = "adtimer";

    public static OpenAdSplash getInstance() {
        return ourInstance;
    }

    /**
     * Constructor of {@link OpenAdSplash}
     */
    private OpenAdSplash() {
    }

    public void loadOpenAdSplash() {
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {

            @Override
            public void onAdLoaded(@NonNull AppOpenAd appOpenAd) {
                super.onAdLoaded(OpenAdSplash.appOpenAd);
                OpenAdSplash.appOpenAd = appOpenAd;
                isLoaded = true;
                // A fresh ad clears the expired flag and starts the timer. Each successful load
                // enqueues another tagged worker, and a cancel removes them all.
                PreferenceHelper.setPrefOpenAdExpired(AppApplication.getInstance(), false);
                startWorker();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure the ad is marked expired and any pending timers are cancelled, so no
                // stale expiry fires later.
                PreferenceHelper.setPrefOpenAdExpired(AppApplication.getInstance(), true);
                isLoaded = false;
                stopWorker();
                appOpenAd = null;
            }
        };

        AdRequest.Builder builder = new AdRequest.Builder();
        if (EEAConsentHelper.getInstance().getEEAConsentAdType(AppApplication.getInstance()) == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
            builder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(AppApplication.getInstance()));
        }
        AdRequest request = builder.build();
        AppOpenAd.load(
                AppApplication.getInstance().getApplicationContext(), AppApplication.getInstance().getString(R.string.ad_key_splash_open_ad), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /**
     * Check whether open ad is loaded or not
     *
     * @return true if loaded false if not
     */
    public boolean isAdLoaded() {
        return isLoaded;
    }

    /**
     * Set the loaded status to true or false
     *
     * @param isLoadedValue true or false
     */
    public void setIsLoaded(boolean isLoadedValue) {
        isLoaded = isLoadedValue;
    }

    /**
     * Display the ad
     *
     * @param activity {@link Activity} that this open ad is displayed on.
     * @param listener ad close listener to get the call back of AppOpenAd dismissed.
     */
    public void showOpenAd(Activity activity, OnOpenAdCloseListener listener) {
        mListener = listener;
        // With no ad held, nothing happens and the listener is never called.
        if (appOpenAd != null) {
            openLoadedAd(activity);
        }
    }

    private void openLoadedAd(Activity activity) {
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        isLoaded = false;
                        // Dismissal marks the ad expired and cancels the timer, because the ad has
                        // been used.
                        PreferenceHelper.setPrefOpenAdExpired(AppApplication.getInstance(), true);
                        stopWorker();
                        appOpenAd = null;
                        // Called without a null check, here and on a show failure, so showOpenAd
                        // must be given a non-null listener.
                        mListener.onOpenAdClose();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        appOpenAd = null;
                        isLoaded = false;
                        stopWorker();
                        PreferenceHelper.setPrefOpenAdExpired(AppApplication.getInstance(), true);
                        mListener.onOpenAdClose();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // The reference is dropped once the ad is shown, so the same ad cannot be
                        // shown twice. isLoaded stays true until dismissal or a show failure.
                        appOpenAd = null;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
    }

    /**
     * Start the worker that marks the open ad as expired after two hours
     */
    public void startWorker() {
        // After a two-hour delay the worker marks the preference expired, even if an ad is still
        // held in memory.
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(OpenAdTimerWorker.class)
                .setInitialDelay(2, TimeUnit.HOURS)
                .addTag(TIMER_WORK_TAG).build();
        WorkManager.getInstance(AppApplication.getInstance().getApplicationContext())
                .beginWith(oneTimeWorkRequest).enqueue();
    }

    /**
     * Cancel the open ad timer worker
     */
    public void stopWorker() {
        WorkManager.getInstance(AppApplication.getInstance().getApplicationContext())
                .cancelAllWorkByTag(TIMER_WORK_TAG);
    }

    /**
     * Discard the loaded open ad
     */
    public void discardLoadedAd() {
        // Only drops the reference. isLoaded, the expired flag and the timer are left untouched.
        appOpenAd = null;
    }

    /**
     * Interface for AD closing from App Open Ad
     */
    public interface OnOpenAdCloseListener {
        void onOpenAdClose();
    }


}
