package in.live.radiofm.utils.adshelper;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import in.live.radiofm.R;
import in.live.radiofm.remote.helper.EEAConsentHelper;

/**
 * Singleton that loads the station-play interstitial and shows it as soon as it arrives, rather
 * than holding it for a later call.
 */
public class InterstitialAdLoader {
    private InterstitialAd mInterstitialAd;
    private OnAdListener mListener;

    private static final InterstitialAdLoader ourInstance = new InterstitialAdLoader();

    public static InterstitialAdLoader getInstance() {
        return ourInstance;
    }

    private InterstitialAdLoader() {
    }

    /**
     * Every call issues a new request, and a loaded ad is shown straight away on the activity
     * passed in.
     */
    public void loadInterstitialAd(final Activity context) {
        String adKey = context.getString(R.string.ad_key_station_successful_play);

        // Request a Google Mobile ads
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();


        // Check for Non Personalized Ads or Personalized Ads As per the EEA consent
        int eeaConsentStatus = EEAConsentHelper.getInstance().getEEAConsentAdType(context);
        // Consent type 1 attaches the non-personalized bundle. Any other value sends a default
        // request.
        if (eeaConsentStatus == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
            // The bundle for Non Personalized Ad
            Bundle nonPersonalizedAdBundle = EEAConsentHelper.getInstance().getNonPersonalisedBundle(context);
            // Sending the bundle with the Ad Request
            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAdBundle);
        }


        // Load Interstitial Ad and show it as soon as it is loaded
        InterstitialAd.load(context, adKey, adRequestBuilder.build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                mInterstitialAd.show(context);
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when ad is dismissed.
                        // Set the ad reference to null so you don't show the ad a second time.

                        mInterstitialAd = null;
                        // The listener is read when the event fires, so the one set last through
                        // setListener receives it.
                        if (mListener != null)
                            mListener.onAdClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when ad fails to show.
                        mInterstitialAd = null;
                        if (mListener != null)
                            mListener.onAdLoadFailed();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when ad is shown.

                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                mInterstitialAd = null;

                // Load failures and show failures both go to onAdLoadFailed, so callers handle
                // them on one path.
                if (mListener != null) {
                    mListener.onAdLoadFailed();
                }
            }
        });
    }

    public void showInterstitialAd(final Activity context) {

        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
        }
    }

    /**
     * True from load until the ad is dismissed or fails to show. Being shown alone does not clear
     * it.
     */
    public boolean isAdLoaded() {
        return mInterstitialAd != null;
    }

    /**
     * Set this before loadInterstitialAd. Events that fire with no listener set are dropped.
     */
    public void setListener(OnAdListener listener) {
        mListener = listener;
    }

    public interface OnAdListener {
        void onAdClosed();

        void onAdLoadFailed();
    }
}
