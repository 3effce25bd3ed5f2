/*
 * Keeps one cached interstitial for the country screen in a single shared instance.
 * loadInterstitialAd requests it, with the non-personalised extras bundle when consent requires
 * it, unless an ad is already cached or the item-click preference getter returns true.
 * showInterstitialAd displays it. Load callbacks set or clear the cached ad, and show callbacks
 * clear it so each ad is shown once. Results reach the listener passed to the latest show call.
 */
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
import in.live.radiofm.remote.helper.PreferenceHelper;

public class CountryInterstitialAdLoader {

    /**
     * Null means no ad is ready. It is set by a successful load and cleared by a load failure, a
     * dismissal or a failed show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set only by showInterstitialAd and never cleared, so every later callback reaches the caller
     * that showed last.
     */
    private OnAdListener mListener;

    private static final CountryInterstitialAdLoader ourInstance = new CountryInterstitialAdLoader();

    public static CountryInterstitialAdLoader getInstance() {
        return ourInstance;
    }

    private CountryInterstitialAdLoader() {
    }

    public void loadInterstitialAd(final Activity context) {
        if (!PreferenceHelper.getPrefItemClickInterstitialEnabled(context)) {
            // A finished load blocks new requests, so repeated calls keep the first cached ad
            // instead of replacing it.
            if (mInterstitialAd != null) return;
            String adKey = context.getString(R.string.ad_key_country_open_interstitial);

            // Request a Google Mobile ads
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();


            // Check for Non Personalized Ads or Personalized Ads As per the EEA consent
            int eeaConsentStatus = EEAConsentHelper.getInstance().getEEAConsentAdType(context);
            if (eeaConsentStatus == EEAConsentHelper.AD_TYPE_NON_PERSONALISED) {
                // The bundle for Non Personalized Ad
                Bundle nonPersonalizedAdBundle = EEAConsentHelper.getInstance().getNonPersonalisedBundle(context);
                // Sending the bundle with the Ad Request
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedAdBundle);
            }

            // Load Interstitial Ad
            InterstitialAd.load(context, adKey, adRequestBuilder.build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    mInterstitialAd = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

                    mInterstitialAd = null;
                }
            });
        } else {
            // With the preference on, no request is sent, and the listener from an earlier show
            // call, if any, is told the load failed.
            if (mListener != null) {
                mListener.onAdLoadFailed();
            }
        }
    }

    /**
     * The listener is stored first so each branch below, including the one with no cached ad,
     * reports to it.
     */
    public void showInterstitialAd(final Activity context, OnAdListener listener) {

        mListener = listener;
        if (mInterstitialAd != null) {
            // The callback is attached before show. Both dismissal and failure null the cache, so
            // the next load call sends a fresh request.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    mInterstitialAd = null;
                    if (mListener != null) {
                        mListener.onAdClosed();
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    mInterstitialAd = null;
                    if (mListener != null) {
                        mListener.onAdLoadFailed();
                    }
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.

                }
            });
            mInterstitialAd.show(context);
        } else {
            // With no cached ad, the caller gets onAdLoadFailed at once and can carry on without
            // an ad.
            if (mListener != null) mListener.onAdLoadFailed();
        }
    }

    public interface OnAdListener {
        void onAdClosed();

        void onAdLoadFailed();
    }
}
