/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): one adapter's start state. Only the
 * SDK's own entry exists here, and the app reads nothing from it.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
