/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): the native ad media slot, a plain
 * FrameLayout so layouts can inflate it.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
