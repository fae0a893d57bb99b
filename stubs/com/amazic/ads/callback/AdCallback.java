// Stand-in for the ad library's ad callback (a plain stand-in: no ad inventory, no network).
package com.amazic.ads.callback;

public class AdCallback {
    public void onNextAction() {
    }
}
