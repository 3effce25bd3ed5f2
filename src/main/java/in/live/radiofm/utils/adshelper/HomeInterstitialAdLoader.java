/*
 * Loads and shows the interstitial for home-screen clicks through a single shared instance. Unlike
 * the country loader, loadInterstitialAd has no cached-ad guard, so each call sends a new request
 * and a success replaces whatever ad is held. showInterstitialAd stores the listener, shows the
 * cached ad and attaches callbacks. After dismissal it requests the next ad itself, using the
 * activity it was given, and only then tells the listener. If no ad is cached, the listener hears
 * onAdLoadFailed straight away.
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

public class HomeInterstitialAdLoader {

    /**
     * Null when no ad is ready. It is replaced by each successful load and cleared on load
     * failure, dismissal or a failed show.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Taken from the latest showInterstitialAd call and kept. The load method's else branch also
     * reports through it.
     */
    private HomeOnAdListener mListener;

    private static final HomeInterstitialAdLoader ourInstance = new HomeInterstitialAdLoader();

    public static HomeInterstitialAdLoader getInstance() {
        return ourInstance;
    }

    private HomeInterstitialAdLoader() {
    }

    public void loadInterstitialAd(final Activity context) {
        // A request is sent only when the item-click preference getter returns false.
        if (!PreferenceHelper.getPrefItemClickInterstitialEnabled(context)) {
            String adKey = context.getString(R.string.ad_key_home_click_interstitial);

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
            if (mListener != null) {
                mListener.onAdLoadFailed();
            }
        }
    }

    public void showInterstitialAd(final Activity context, HomeOnAdListener listener) {

        mListener = listener;
        if (mInterstitialAd != null) {
            mInterstitialAd.show(context);
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    mInterstitialAd = null;
                    // The reload runs before the listener is notified, so a later show normally
                    // finds an ad ready. A failed show does not reload.
                    loadInterstitialAd(context);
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

        } else {
            // With nothing cached, the caller is told at once and no request is started.
            if (mListener != null) mListener.onAdLoadFailed();
        }
    }

    public interface HomeOnAdListener {
        void onAdClosed();

        void onAdLoadFailed();
    }
}
