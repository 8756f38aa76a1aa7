// Stand-in for Facebook Audience Network's NativeAdView: renders an empty view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class NativeAdView {
    private NativeAdView() {
    }

    public static View render(Context context, NativeAd nativeAd) {
        // An empty view; the real method renders the ad.
        return new View(context);
    }
}
