// Stand-in for the Google Mobile Ads InterstitialAd: nothing loads, so it is never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
        // Nothing needs the context.
    }

    public void setAdUnitId(String adUnitId) {
        // No ad is requested, so the unit id is not needed.
    }

    public void loadAd(AdRequest request) {
        // Nothing is served.
    }

    public void setAdListener(AdListener listener) {
        // No ad loads, so the listener is never called.
    }

    /**
     * This is always false here, unlike the library, where it turns true once an ad has loaded.
     */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
