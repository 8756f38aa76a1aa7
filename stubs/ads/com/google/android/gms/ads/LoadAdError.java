// Stand-in for Google Mobile Ads' LoadAdError: the reason every load fails.
package com.google.android.gms.ads;

public final class LoadAdError {
    public LoadAdError() {
    }
}
