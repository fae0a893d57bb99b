// Stand-in for the ad library's splash ad (a plain stand-in: no ad inventory, no network).
// The splash ad answers "no fill", so the splash moves on at once.
package com.amazic.ads.util;

import android.app.Activity;

import com.amazic.ads.callback.AdCallback;
import com.amazic.ads.callback.InterCallback;

public class AdsSplash {
    public static AdsSplash init(boolean showInter, boolean showOpen, String rate) {
        return new AdsSplash();
    }

    public void showAdsSplashApi(Activity activity, AdCallback adCallback, InterCallback interCallback) {
        if (interCallback != null) {
            interCallback.onNextAction();
        } else if (adCallback != null) {
            adCallback.onNextAction();
        }
    }

    /** Nothing is ever left pending, so a resume has nothing to show. */
    public void onCheckShowSplashWhenFail(Activity activity, AdCallback adCallback, InterCallback interCallback) {
    }
}
