// Stand-in for the ad library's consent manager (a plain stand-in: no consent form, no network).
// Consent is not given unless a test turns on the switch below.
package com.amazic.ads.util;

import android.app.Activity;
import android.content.Context;

public class AdsConsentManager {
    /** Test switch: true gives consent, so the ad branches run (every load still answers "no fill"). */
    public static boolean consentGiven = false;

    public interface UMPResultListener {
        void onCheckUMPSuccess(boolean canShowAds);
    }

    public AdsConsentManager(Activity activity) {
    }

    public void requestUMP(UMPResultListener listener) {
        listener.onCheckUMPSuccess(consentGiven);
    }

    public static boolean getConsentResult(Context context) {
        return consentGiven;
    }
}
