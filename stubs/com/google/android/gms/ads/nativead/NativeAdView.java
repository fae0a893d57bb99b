// Stand-in for the Google Mobile Ads native ad view (a plain stand-in: a FrameLayout that layouts
// use as their root; no ad is ever pushed into it).
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
