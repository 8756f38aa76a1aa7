// Stand-in for Facebook Audience Network's NativeAdsManager: never loads any ads.
package com.facebook.ads;

import android.content.Context;

public final class NativeAdsManager {
    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }
}
