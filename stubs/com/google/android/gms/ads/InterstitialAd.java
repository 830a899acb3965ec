/*
 * Stand-in for the ad network's full-screen ad: the ad service is not rebuilt here (see README).
 * It serves no ad: every load reports a failure, and nothing is ever loaded to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private AdListener adListener;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
        }
    }

    /**
     * Always false; the real one returns true once loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
