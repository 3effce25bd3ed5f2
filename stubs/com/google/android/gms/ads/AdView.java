/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): a banner view. It is a plain
 * FrameLayout (layouts can inflate it) that shows nothing; loadAd answers "no fill" through the
 * AdListener, posted on the main looper like the real SDK's callbacks, and logs the request (tag
 * "Ads").
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        LoadAdError.postNoFill("Banner ad", adRequest, error -> {
            if (adListener != null) adListener.onAdFailedToLoad(error);
        });
    }
}
