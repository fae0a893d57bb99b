// Stand-in for the ad library's native ad callback (a plain stand-in: no ad inventory, no network).
package com.amazic.ads.callback;

import com.google.android.gms.ads.nativead.NativeAd;

public class NativeCallback {
    public void onNativeAdLoaded(NativeAd nativeAd) {
    }

    public void onAdFailedToLoad() {
    }
}
