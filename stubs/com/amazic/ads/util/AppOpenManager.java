// Stand-in for the ad library's app-open ad manager (a plain stand-in: no ad inventory, no network,
// so there is never an app-open ad to show on resume).
package com.amazic.ads.util;

import android.app.Application;

public class AppOpenManager {
    private static final AppOpenManager INSTANCE = new AppOpenManager();

    public static AppOpenManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application, String adUnitId) {
    }

    public void disableAppResumeWithActivity(Class<?> activityClass) {
    }

    public void enableAppResumeWithActivity(Class<?> activityClass) {
    }

    public void disableAppResume() {
    }

    public void enableAppResume() {
    }
}
