// Stand-in for Facebook Audience Network's InterstitialAd: never loads, so it is never shown.
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        // Always false, unlike the real class once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
