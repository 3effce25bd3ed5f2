/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): native ad options (only the default
 * ones are built).
 */
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
