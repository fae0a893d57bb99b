// Stand-in for the ad library's base Application (a plain stand-in: no ad inventory, no network).
package com.amazic.ads.util;

import android.app.Application;

public abstract class AdsApplication extends Application {
    protected abstract Boolean buildDebug();

    protected abstract String getAppTokenAdjust();

    protected abstract String getFacebookID();
}
