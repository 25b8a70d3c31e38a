// Stand-in for the Huawei Ads SDK's reward video (com.huawei.hms.ads.reward.RewardAd): a load
// answers on the main looper with a placeholder ad; show reports opened, rewarded, closed.
package com.huawei.hms.ads.reward

import android.app.Activity
import android.content.Context
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAdMain

class RewardAd(context: Context?, val adId: String) {

    private var loaded = false

    fun loadAd(param: AdParam, listener: RewardAdLoadListener) {
        HwAdMain.post {
            if (adId.isEmpty()) {
                listener.onRewardAdFailedToLoad(HwAdMain.ERROR_INVALID_REQUEST)
            } else {
                loaded = true
                listener.onRewardedLoaded()
            }
        }
    }

    /** Plays the loaded ad once; without a loaded ad it fails to show. */
    fun show(activity: Activity, listener: RewardAdStatusListener) {
        if (!loaded) {
            HwAdMain.post { listener.onRewardAdFailedToShow(HwAdMain.ERROR_INVALID_REQUEST) }
            return
        }
        loaded = false
        HwAdMain.post {
            listener.onRewardAdOpened()
            // Rewards at once; a real ad rewards only after its video plays.
            listener.onRewarded(Reward())
            listener.onRewardAdClosed()
        }
    }
}
