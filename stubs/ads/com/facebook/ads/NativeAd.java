// Stand-in for Facebook Audience Network's NativeAd: none is ever delivered.
package com.facebook.ads;

public final class NativeAd {
    private NativeAd() {
    }
}
