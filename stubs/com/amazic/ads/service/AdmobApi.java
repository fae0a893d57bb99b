// Stand-in for the ad library's ad-id service (a plain stand-in: no ad inventory, no network).
// init() contacts no server and is ready at once; there are no ad unit ids, loads answer "no fill".
package com.amazic.ads.service;

import android.app.Activity;
import android.content.Context;

import com.amazic.ads.callback.ApiCallBack;
import com.amazic.ads.callback.InterCallback;
import com.amazic.ads.util.Admob;

import java.util.Collections;
import java.util.List;

public class AdmobApi {
    private static final AdmobApi INSTANCE = new AdmobApi();

    public static AdmobApi getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String server, String appId, ApiCallBack callback) {
        callback.onReady();
    }

    public List<String> getListIDByName(String name) {
        return Collections.emptyList();
    }

    public List<String> getListIDBannerAll() {
        return Collections.emptyList();
    }

    public List<String> getListIDNativeLanguage() {
        return Collections.emptyList();
    }

    public List<String> getListIDNativeIntro() {
        return Collections.emptyList();
    }

    public List<String> getListIDNativePermission() {
        return Collections.emptyList();
    }

    public List<String> getListIDInterIntro() {
        return Collections.emptyList();
    }

    public void loadBanner(Activity activity) {
        Admob.getInstance().loadBannerFragment(activity, "", activity.getWindow().getDecorView());
    }

    public void showInterAll(Activity activity, InterCallback callback) {
        callback.onNextAction();
    }
}
