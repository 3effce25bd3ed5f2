/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): full-screen ad events. Never called
 * here, since no full-screen ad ever loads.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
