/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): initialize reports, on the main
 * looper and after a short start-up delay like the real SDK's, an InitializationStatus whose
 * adapter map holds only the SDK's own entry (no mediation adapters), as the real map does.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private static final long INITIALIZATION_DELAY_MS = 500;
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

    private MobileAds() {
    }

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        return Collections.<String, AdapterStatus>singletonMap(
                                "com.google.android.gms.ads.MobileAds", new AdapterStatus() {
                                });
                    }
                });
            }
        }, INITIALIZATION_DELAY_MS);
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
