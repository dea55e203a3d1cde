/* Stand-in for the Google Mobile Ads SDK (no ad network here): loads at once and shows nothing. */
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
