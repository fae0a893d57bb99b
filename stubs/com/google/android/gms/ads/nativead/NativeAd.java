// Stand-in for the Google Mobile Ads native ad (a plain stand-in: there is never one loaded).
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
}
