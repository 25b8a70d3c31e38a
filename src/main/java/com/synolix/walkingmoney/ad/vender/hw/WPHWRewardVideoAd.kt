/*
 * Wraps a loaded Huawei RewardAd that may be shown only from the activity it was loaded with, held
 * weakly so the ad does not keep that activity alive. show forwards opened, failed-to-show, closed
 * and rewarded events to the host listener, and each reward also updates daily counters in the
 * default MMKV store.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity

import com.huawei.hms.ads.reward.Reward
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdStatusListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.tencent.mmkv.MMKV

import java.lang.ref.WeakReference

class WPHWRewardVideoAd(adid: String, vender: String, loadedTime: Long, private val rewardAd: RewardAd, private val attachedActivityRef: WeakReference<Activity>) : WPRewardVideoAd(adid, vender, loadedTime) {

    override fun show(listener: WPRewardVideoAdListener, activity: Activity) {
        // Identity comparison: a different activity, or one already collected so that get()
        // returns null, fails without showing.
        if (activity !== attachedActivityRef.get()) {
            listener.onAdFailed("WPBJXRewardVideoAd $adid activity !== attachedActivity")
            return
        }

        rewardAd.show(activity, object : RewardAdStatusListener() {
            override fun onRewardAdOpened() {
                listener.onAdViewed()
            }

            override fun onRewardAdFailedToShow(errorCode: Int) {
                listener.onAdFailed(errorCode.toString())
            }

            override fun onRewardAdClosed() {
                listener.onAdClose()
            }

            override fun onRewarded(reward: Reward) {
                // Daily reward count is only tracked up to 10
                val count = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
                // With count 9 it becomes 10; at 10 neither counter nor time changes, yet
                // onRewardVerify still fires.
                if (count < 10) {
                    MMKV.defaultMMKV().putLong("MMKV_LAST_REWARDVIDEO_TIME", System.currentTimeMillis())
                    MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", count + 1)
                }
                listener.onRewardVerify()
            }

        })

    }

}
