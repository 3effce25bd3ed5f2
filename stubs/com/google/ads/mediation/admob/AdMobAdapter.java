/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): the AdMob adapter class, used only as
 * the key of a request's network extras bundle (AdRequest.Builder.addNetworkExtrasBundle).
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
