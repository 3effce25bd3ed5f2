/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): load answers "no fill" through the
 * callback, posted on the main looper like the real SDK, so no instance is ever handed out. Each
 * request is logged (tag "Ads").
 */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {

    public static void load(Context context, String adUnitId, AdRequest adRequest,
                            final InterstitialAdLoadCallback loadCallback) {
        LoadAdError.postNoFill("Interstitial ad", adRequest, loadCallback::onAdFailedToLoad);
    }

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);

    public abstract void show(Activity activity);
}
