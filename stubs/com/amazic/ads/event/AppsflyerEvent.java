// Stand-in for the ad library's AppsFlyer tracker (a plain stand-in: it tracks nothing, no network).
package com.amazic.ads.event;

import android.app.Application;

public class AppsflyerEvent {
    private static final AppsflyerEvent INSTANCE = new AppsflyerEvent();

    public static AppsflyerEvent getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String devKey, boolean enable) {
    }
}
