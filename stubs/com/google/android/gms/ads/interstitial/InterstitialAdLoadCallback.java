/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): result of InterstitialAd.load. Here
 * only onAdFailedToLoad is ever called (no fill).
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
