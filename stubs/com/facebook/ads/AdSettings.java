/*
 * Stand-in for the Facebook Audience Network SDK (not the real one): test device registration,
 * which has no effect here.
 */
package com.facebook.ads;

public class AdSettings {

    private AdSettings() {
    }

    public static void addTestDevice(String deviceIdHash) {
    }
}
