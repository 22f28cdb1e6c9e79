/*
 * Stand-in for the ads SDK's full-screen ad (an ad service is not rebuilt here). With no network
 * no ad ever loads, so isLoaded() stays false and nothing is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
