// Stand-in for the ad library's interstitial callback (a plain stand-in: no ad inventory, no network).
package com.amazic.ads.callback;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class InterCallback {
    public void onNextAction() {
    }

    public void onAdClosedByUser() {
    }

    public void onAdClosed() {
    }

    public void onAdLoadSuccess(InterstitialAd interstitialAd) {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdFailedToShow(AdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onInterDismiss() {
    }
}
