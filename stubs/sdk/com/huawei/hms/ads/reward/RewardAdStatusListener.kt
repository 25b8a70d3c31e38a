// Stand-in for the Huawei Ads SDK's reward-ad show listener
// (com.huawei.hms.ads.reward.RewardAdStatusListener); each callback does nothing until overridden.
package com.huawei.hms.ads.reward

abstract class RewardAdStatusListener {
    open fun onRewardAdOpened() {}
    open fun onRewardAdFailedToShow(errorCode: Int) {}
    open fun onRewardAdClosed() {}
    open fun onRewarded(reward: Reward) {}
}
