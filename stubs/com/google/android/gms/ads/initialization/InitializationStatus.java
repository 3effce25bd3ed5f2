/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): the result of MobileAds.initialize;
 * its adapter map is empty here.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
