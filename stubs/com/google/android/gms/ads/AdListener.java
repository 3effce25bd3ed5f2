/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): banner and native ad events. Here only
 * onAdFailedToLoad is ever called (no fill).
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
