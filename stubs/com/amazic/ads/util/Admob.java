// Stand-in for the ad library's AdMob wrapper (a plain stand-in: no ad inventory, no network).
// Every load answers "no fill" and every show ends in the caller's next action.
package com.amazic.ads.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.amazic.ads.callback.InterCallback;
import com.amazic.ads.callback.NativeCallback;
import com.amazic.ads.callback.RewardCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

public class Admob {
    private static final Admob INSTANCE = new Admob();

    public static Admob getInstance() {
        return INSTANCE;
    }

    public void initAdmod(Context context) {
    }

    public void setTimeInterval(long timeInterval) {
    }

    public void setOpenActivityAfterShowInterAds(boolean openActivityAfterShowInterAds) {
    }

    /** No fill: the placeholder in the root's banner container is removed. */
    public void loadBannerFragment(Activity activity, String adUnitId, View rootView) {
        View container = rootView.findViewById(rootView.getResources()
                .getIdentifier("banner_container_view", "id", rootView.getContext().getPackageName()));
        if (container instanceof ViewGroup) {
            ((ViewGroup) container).removeAllViews();
        }
    }

    public void loadNativeAd(Context context, List<String> adUnitIds, NativeCallback callback) {
        callback.onAdFailedToLoad();
    }

    public void pushAdsToViewCustom(NativeAd nativeAd, NativeAdView adView) {
    }

    public void loadInterAdsFloor(Activity activity, List<String> adUnitIds, InterCallback callback) {
        callback.onAdFailedToLoad(new LoadAdError(3, "No fill."));
    }

    public void showInterAds(Activity activity, InterstitialAd interstitialAd, InterCallback callback) {
        callback.onNextAction();
    }

    /** Nothing is ever loaded, so there is no rewarded ad. */
    public Object getRewardedAd() {
        return null;
    }

    public void showRewardAds(Activity activity, RewardCallback callback) {
        callback.onAdClosed();
    }
}
