/*
 * Logs each reward video event for the earn fragment to analytics under RewardVideoAd, and every
 * event except reward verification also goes to the debug log. Only onAdFailed tells the user
 * anything, with a long toast.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.widget.Toast
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog

class RewardVideoAdListener(
    private val fragment: EarnOneFragment,
    private val verifyListener: () -> Unit
) : WPRewardVideoAdListener {

    override fun onAdViewed() {
        DebugLog.d(TAG, "RewardVideo onAdViewed")
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdViewed");
    }

    override fun onAdClicked() {
        DebugLog.d(TAG, "RewardVideo onAdClicked")
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "onAdClicked");
    }

    override fun onVideoComplete() {
        DebugLog.d(TAG, "RewardVideo onVideoComplete")
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "onVideoComplete");
    }

    /**
     * This is the only callback that runs verifyListener, so the reward follow-up depends on
     * verification, not on onVideoComplete or onAdClose.
     */
    override fun onRewardVerify() {
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdRewardVerify");
        verifyListener.invoke()
    }

    override fun onAdClose() {
        DebugLog.d(TAG, "RewardVideo onAdClose")
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "onAdClosed");
    }

    override fun onAdFailed(message: String) {
        DebugLog.d(TAG, "RewardVideo onAdFailed message:$message")
        Toast.makeText(fragment.activity, "视频播放失败，请稍后重试。", Toast.LENGTH_LONG).show()
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdFailedShowFail");
    }

    companion object {
        /**
         * Debug log tag used by every message in this listener.
         */
        private const val TAG = "HomeFragment"
    }

}
