/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): the error a failed load reports.
 * Every load here fails with code AdRequest.ERROR_CODE_NO_FILL ("No fill.").
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
