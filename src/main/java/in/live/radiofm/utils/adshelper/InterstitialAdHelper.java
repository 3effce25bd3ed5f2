/*
 * Loads the station-play interstitial with the application context, so loading needs no activity.
 * Readiness is tracked by an isLoaded flag kept alongside the ad reference, and both are public
 * through isAdLoaded and setIsLoaded. The full-screen callback is attached when the ad loads, not
 * when it is shown. Showing clears both the ad and the flag, so a second show call does nothing.
 * Dismissal or a failed show then calls the listener. If no ad is held, showInterstitialAd neither
 * shows anything nor calls the listener.
 */
package in.live.radiofm.utils.adshelper;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.EEAConsentHelper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAdHelper {
    private static final InterstitialAdHelper ourInstance = new InterstitialAdHelper();
    /**
     * Held from a successful load until the ad is shown or fails to load or show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Replaced on each show call. The close callbacks read it later and skip it when it is null.
     */
    private OnInterstitialAdCloseListener mListener;
    /**
     * Changed separately from mInterstitialAd, so the two can disagree if setIsLoaded is called
     * from outside.
     */
    private boolean isLoaded = false;

    public static InterstitialAdHelper getInstance() {
        return ourInstance;
    }

    private InterstitialAdHelper() {
    }

    /**
     * This will load the interstitial ads provided by admob
     */
    public void loadInterstitialAd() {
        // On every call, a one-entry test-device list is set as the SDK-wide request
        // configuration, which affects all later ad requests in the app, not only this one.
        List<String> testDeviceIds = new ArrayList<>();
        testDeviceIds.add("8C388E58A09C27012A8BCAB9F9CDFD8F");
        RequestConfiguration configuration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);

        // Request a Google Mobile ads
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        final Context context = AppApplication.getInstance().getApplicationContext();

        if (EEAConsentHelper.getInstance().getEEAConsentAdType(context) == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, EEAConsentHelper.getInstance().getNonPersonalisedBundle(context));
        }

        // This early return comes after the global configuration and the request builder are set
        // up. A call made while an ad is loaded therefore still resets the configuration but sends
        // no request.
        if (isAdLoaded()) return;

        // Also skips when an ad is held even though the flag was cleared externally.
        if (mInterstitialAd == null) {

            // Load Interstitial Ad
            InterstitialAd.load(context, context.getString(R.string.ad_key_station_successful_play),
                    adRequestBuilder.build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            mInterstitialAd = interstitialAd;
                            // The flag is set before the callback is attached, so isAdLoaded turns
                            // true as soon as the ad arrives.
                            setIsLoaded(true);
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    // Set the ad reference to null so you don't show the ad a second time.

                                    mInterstitialAd = null;
                                    setIsLoaded(false);
                                    if (mListener != null)
                                        mListener.onInterstitialAdClose();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    setIsLoaded(false);
                                    mInterstitialAd = null;
                                    if (mListener != null)
                                        mListener.onInterstitialAdClose();
                                }

                                // Because the ad and flag are cleared on show, a load call made
                                // while the ad is on screen passes both checks and starts the next
                                // request.
                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    setIsLoaded(false);
                                    mInterstitialAd = null;

                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            // After a failure, the next load call sends a new request. Nothing
                            // here retries on its own.
                            setIsLoaded(false);
                            mInterstitialAd = null;
                        }
                    });
        }
    }

    /**
     * Check whether interstitial ad is loaded or not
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
        // Setting true without a held ad makes loadInterstitialAd return early, and show then does
        // nothing until the flag is reset.
        isLoaded = isLoadedValue;
    }

    public void showInterstitialAd(final Activity context, OnInterstitialAdCloseListener listener) {

        mListener = listener;
        // When no ad is held, the listener is never called, so callers waiting on
        // onInterstitialAdClose should check isAdLoaded first.
        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
        }
    }

    public interface OnInterstitialAdCloseListener {
        void onInterstitialAdClose();
    }
}
