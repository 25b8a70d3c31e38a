/*
 * Handles the result of loading a rewarded video for the home fragment. On success it shows the
 * video at once and passes each lifecycle step to debug logs and RewardVideoAd analytics events.
 * The caller's verifyListener runs only when the ad reports a verified reward, so any reward
 * depends on that callback and not on the video completing or closing. A load failure and a
 * playback failure both show a long toast to the user.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog

/**
 * 激励视频广告回调
 */
class RewardVideoLoadListener(
        private val fragment: HomeFragment,
        private val verifyListener: () -> Unit
) : WPRewardVideoAdLoadListener {
    override fun onSucceed(ad: WPRewardVideoAd) {
        DebugLog.d(TAG, "RewardVideo onAdLoad")
        ad.show(object :
                WPRewardVideoAdListener {
            override fun onAdViewed() {
                DebugLog.d(TAG, "RewardVideo onAdViewed")
                AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdViewed")
            }

            override fun onAdClicked() {
                DebugLog.d(TAG, "RewardVideo onAdClicked")
                AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "onAdClicked")
            }

            override fun onVideoComplete() {
                DebugLog.d(TAG, "RewardVideo onVideoComplete")
                AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "onVideoComplete")
            }

            override fun onRewardVerify() {
                // The analytics event is sent before the reward action runs, so it is recorded
                // even if verifyListener throws.
                AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdRewardVerify")
                verifyListener.invoke()
            }

            override fun onAdClose() {
                DebugLog.d(TAG, "RewardVideo onAdClose")
                AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "onAdClosed")
            }

            // This case covers an ad that loaded but could not play. onFailed below covers the
            // case where no ad loaded at all.
            override fun onAdFailed(message: String) {
                DebugLog.d(TAG, "RewardVideo onAdFailed message:$message")
                Toast.makeText(fragment.activity, "视频播放失败，请稍后重试。", Toast.LENGTH_LONG)
                        .show()
                AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdFailedShowFail")
            }
        }, fragment.activity)
    }

    override fun onFailed(adPlacement: String, message: String) {
        DebugLog.d(TAG, "RewardVideo onFailed adPlacement:$adPlacement, message:$message")
        AppAnalytics.logEvent(fragment.activity, "RewardVideoAd", "AdFailedNoFill")
        Toast.makeText(fragment.activity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG)
                .show()
    }

    companion object {
        private const val TAG = "HomeFragment"
    }
}
