/*
 * Stand-in for the Facebook Audience Network SDK (not the real one): initialisation, which has
 * nothing to do here.
 */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
