package in.live.radiofm.utils.adshelper;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import in.live.radiofm.R;
import in.live.radiofm.app.AppApplication;
import in.live.radiofm.remote.helper.EEAConsentHelper;

/**
 * Singleton caching a home banner AdView and a home native ad, so later screens can pick them up
 * once loaded.
 */
public class NativeAdLoader {
    private static final NativeAdLoader ourInstance = new NativeAdLoader();

    private NativeAd mNativeBannerAd;
    private NativeAd nativeAd;
    private boolean isAdFailedToLoad;
    private OnNativeAdListener mListener;
    private OnBannerAdListener mBannerAdListener;
    private boolean isAdSentToListener = false;

    private AdView adView;

    public static NativeAdLoader getInstance() {
        return ourInstance;
    }

    private NativeAdLoader() {
    }

    /**
     * Reset the native ad state for the Player Activity
     */
    public void resetPlayerNativeAd() {

        resetData();
    }

    /**
     * This will set the home banner ad provided by Admob
     *
     * @param context Context of the activity
     */
    public void loadHomeBannerAd(Activity context) {
        // Built on the application context so the view can outlive the activity and be handed out
        // later by getHomeBannerAd.
        adView = new AdView(AppApplication.getInstance());
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(context.getString(R.string.ad_key_home_banner));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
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
        // The loaded view stays in the field. Its listener callbacks do nothing, so callers cannot
        // learn whether the load succeeded.
        adView.loadAd(adRequestBuilder.build());
    }

    /**
     * Get the loaded Home banner Ad
     *
     * @param listener OnBannerAdLoadedListener
     */
    public void getHomeBannerAd(OnBannerAdListener listener) {
        // The view is handed over as soon as it exists, whether or not its load has finished.
        // Before loadHomeBannerAd runs, the listener is stored but not called.
        mBannerAdListener = listener;
        if (adView != null) {
            mBannerAdListener.onBannerAdLoaded(adView);
        }
    }

    /**
     * Load the Native Ad to show on Home Activity
     */
    public void loadHomeNativeAd(Activity context, OnNativeAdListener listener) {
        // Stored in a shared field, so a later getNativeAd or resetData replaces it. The loaded ad
        // goes to whichever listener is current.
        mListener = listener;
        String adKey = context.getString(R.string.ad_key_home_native_banner);
        AdLoader loader = new AdLoader.Builder(context, adKey).forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(@NonNull NativeAd unifiedNativeAd) {
                nativeAd = unifiedNativeAd;
                if (nativeAd != null && mListener != null)
                    mListener.onNativeAdLoaded(nativeAd);
            }
        }).withAdListener(new AdListener() {
            // Load failures are ignored, and the listener receives no call.
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {

            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();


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


        loader.loadAd(adRequestBuilder.build());
    }

    /**
     * Get the loaded home native Ad
     *
     * @param listener OnNativeAdListener that receives the loaded ad
     */
    public void getNativeAd(OnNativeAdListener listener) {
        // Delivers a cached ad at once. Otherwise the listener waits for the load callback started
        // by loadHomeNativeAd.
        mListener = listener;
        if (nativeAd != null) mListener.onNativeAdLoaded(nativeAd);
    }

    /**
     * Clears the cached native ad, the listener and the flags. The banner view and mNativeBannerAd
     * are left as they are.
     */
    private void resetData() {
        nativeAd = null;
        isAdFailedToLoad = false;
        mListener = null;
        isAdSentToListener = false;
    }

    /**
     * Listener for Native Ad Listeners
     */
    public interface OnNativeAdListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /**
     * Listener for Banner Ad Listener
     */
    public interface OnBannerAdListener {
        void onBannerAdLoaded(AdView adView);
    }
}
