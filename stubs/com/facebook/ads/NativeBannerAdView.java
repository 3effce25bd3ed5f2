/*
 * Stand-in for the Facebook Audience Network SDK (not the real one): the rendered native banner, a
 * plain FrameLayout (layouts can inflate it) that shows nothing.
 */
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeBannerAdView extends FrameLayout {

    public enum Type {
        HEIGHT_100
    }

    public NativeBannerAdView(Context context) {
        super(context);
    }

    public NativeBannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static View render(Context context, NativeBannerAd nativeBannerAd, Type type) {
        return new NativeBannerAdView(context);
    }
}
