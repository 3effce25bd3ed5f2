/*
 * Loads a full-screen Facebook interstitial ad when the app's launch counter has reached a
 * threshold from remote config, then shows it on request. The constructor decides whether to load.
 * Callers later call isAdLoaded, which both checks readiness and displays the ad. The listener
 * given to setListener is told when the user dismisses the ad, and dismissal reads mListener at
 * that moment.
 */
package in.live.radiofm.utils.adshelper;

import android.content.Context;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.PreferenceHelper;

public class InterstitialAdLoadHelper {

    private Context mActivity;
    private InterstitialAd interstitialAd;
    private OnAdListener mListener;

    public InterstitialAdLoadHelper(Context activity) {
        mActivity = activity;
        // In car UI mode nothing is loaded, so interstitialAd stays null and isAdLoaded returns
        // false.
        if (AppApplication.isCarUiMode(activity)) {
            return;
        }
        // For example, a counter of 3 with a threshold of 3 loads the ad, while a counter of 2
        // does not.
        if (AppApplication.getInstance().getAppCounter() >=
                PreferenceHelper.getPrefRemoteConfigSplashAdCount(mActivity)) {
            loadAd();
        }
    }


    private void loadAd() {
        interstitialAd = new InterstitialAd(mActivity,
                mActivity.getString(R.string.splash_interstitial_ad_key));
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e("Interstitial", "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e("Interstitial", "Interstitial ad dismissed.");
                // The null check lets dismissal proceed when no listener was registered.
                if (mListener != null) {
                    mListener.onAdClosed();
                }
            }

            // Load failures are only logged here.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e("Interstitial", "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d("Interstitial", "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d("Interstitial", "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d("Interstitial", "Interstitial ad impression logged!");
            }
        };
        // The listener is attached through the load config. Loading runs asynchronously, so
        // isAdLoaded returns false until the SDK reports the ad as loaded.
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build());
    }

    /**
     * Returns true only after calling show() on a loaded ad that is not invalidated. An
     * invalidated ad returns false without being shown.
     */
    public boolean isAdLoaded() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            if (interstitialAd.isAdInvalidated()) {
                return false;
            } else {
                interstitialAd.show();
                return true;
            }
        }
        return false;
    }

    public void setListener(OnAdListener listener) {
        mListener = listener;
    }

    /**
     * onAdClosed is invoked from the dismissal callback.
     */
    public interface OnAdListener {
        void onAdClosed();
        void onAdLoadFailed();
    }
}
