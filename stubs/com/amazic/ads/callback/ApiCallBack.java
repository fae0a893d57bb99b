// Stand-in for the ad library's ad-id service callback (a plain stand-in: no network).
package com.amazic.ads.callback;

public class ApiCallBack {
    public void onReady() {
    }
}
