/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): callback of MobileAds.initialize.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
