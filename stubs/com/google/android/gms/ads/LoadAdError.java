// Stand-in for the Google Mobile Ads load error (a plain stand-in: no ad inventory, no network).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
