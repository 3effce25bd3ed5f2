/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): one mediation adapter's start state.
 * No adapter exists here, so no instance is ever made.
 */
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
}
