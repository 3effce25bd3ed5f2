/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): the error a failed load reports.
 * Every load here fails with code AdRequest.ERROR_CODE_NO_FILL ("No fill."), through postNoFill.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * Stand-in only: logs the request (tag "Ads") and answers "no fill" to the receiver, posted on
     * the main looper like the real SDK.
     */
    public static void postNoFill(String what, AdRequest adRequest, final NoFillReceiver receiver) {
        Log.i("Ads", what + " load " + adRequest + ": no fill");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL,
                        "No fill.", "com.google.android.gms.ads"));
            }
        });
    }

    /** Stand-in only: what takes a failed load, a listener or a load callback. */
    public interface NoFillReceiver {
        void onAdFailedToLoad(LoadAdError loadAdError);
    }
}
