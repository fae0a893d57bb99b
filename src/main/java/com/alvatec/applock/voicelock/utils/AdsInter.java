/*
 * Static interstitial ad slots from the Google Mobile Ads library, shared process-wide. Each slot
 * stays null until it is assigned.
 */
package com.alvatec.applock.voicelock.utils;

import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdsInter {

    public static InterstitialAd inter_splash;
    public static InterstitialAd inter_intro;
    public static InterstitialAd inter_tap_voice;
    public static InterstitialAd inter_tap_media;
    public static InterstitialAd inter_tap_theme;

}
