/*
 * Stand-in for the ad network's request: the ad service is not rebuilt here (see README).
 */
package com.google.android.gms.ads;

public class AdRequest {

    /** The code that a load reports: no ad network can be reached. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    private AdRequest() {}

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
