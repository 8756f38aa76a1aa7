// Stand-in for Google Mobile Ads' AdSize: an opaque banner size.
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private AdSize() {
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The width is ignored; the real method sizes the banner from it.
        return new AdSize();
    }
}
