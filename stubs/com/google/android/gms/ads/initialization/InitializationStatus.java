/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): the result of MobileAds.initialize;
 * its adapter map holds only the SDK's own entry here.
 */
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, AdapterStatus> getAdapterStatusMap();
}
