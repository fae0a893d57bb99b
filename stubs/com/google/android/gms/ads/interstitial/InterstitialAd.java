// Stand-in for the Google Mobile Ads interstitial (a plain stand-in: there is never one loaded).
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAd {
}
