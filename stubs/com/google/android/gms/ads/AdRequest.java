/*
 * Stand-in for the Google Mobile Ads SDK (not the real one): an ad request that keeps the network
 * extras bundles it was built with (e.g. AdMobAdapter's npa=1 for non-personalised ads), so a
 * request can be inspected with getNetworkExtrasBundle; toString shows them (the stand-ins log
 * each request they are given).
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    /** The extras added for the adapter class, or null when none were added. */
    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    /** E.g. "AdRequest{AdMobAdapter={npa=1}}". */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("AdRequest{");
        String separator = "";
        for (Map.Entry<Class<?>, Bundle> extras : networkExtras.entrySet()) {
            text.append(separator).append(extras.getKey().getSimpleName()).append("={");
            String inner = "";
            for (String key : extras.getValue().keySet()) {
                text.append(inner).append(key).append('=').append(extras.getValue().get(key));
                inner = ", ";
            }
            text.append('}');
            separator = ", ";
        }
        return text.append('}').toString();
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
