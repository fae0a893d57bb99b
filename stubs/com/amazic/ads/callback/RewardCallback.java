// Stand-in for the ad library's rewarded ad callback (a plain stand-in: no ad inventory, no network).
package com.amazic.ads.callback;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface RewardCallback {
    void onEarnedReward(RewardItem rewardItem);

    void onAdImpression();

    void onAdFailedToShow(int codeError);

    void onAdClosed();
}
