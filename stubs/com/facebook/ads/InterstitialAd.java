// Stand-in for the Facebook Audience Network interstitial (a plain stand-in: never loaded).
package com.facebook.ads;

public class InterstitialAd {
}
