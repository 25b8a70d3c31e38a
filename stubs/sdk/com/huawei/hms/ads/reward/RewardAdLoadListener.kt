// Stand-in for the Huawei Ads SDK's reward-ad load listener
// (com.huawei.hms.ads.reward.RewardAdLoadListener); each callback does nothing until overridden.
package com.huawei.hms.ads.reward

abstract class RewardAdLoadListener {
    open fun onRewardedLoaded() {}
    open fun onRewardAdFailedToLoad(errorCode: Int) {}
}
