// Stand-in for the Google Mobile Ads reward item (a plain stand-in: there is never a reward).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
