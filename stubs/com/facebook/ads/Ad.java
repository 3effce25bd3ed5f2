/*
 * Stand-in for the Facebook Audience Network SDK (not the real one): what every ad object is.
 */
package com.facebook.ads;

public interface Ad {
    void destroy();
}
