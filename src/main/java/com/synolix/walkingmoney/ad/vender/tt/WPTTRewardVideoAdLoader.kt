package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAd
import com.bytedance.sdk.openadsdk.TTAdListener
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAdSlot
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader
import com.tencent.mmkv.MMKV

/**
 * Loads one reward video per adid at a time.
 */
class WPTTRewardVideoAdLoader(
    val context: Context,
    override val vender: String = WPTTAdConfig.VENDER
) : WPRewardVideoAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and no callback fires.
        if (activity == null) {
            return
        }

        // The adid is freed only by onLoaded or by an onError before load, so until then every
        // repeat request fails at once.
        if (loadingAdId.contains(adid)) {
            listener.onFailed(adid, "WPTTRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdId.add(adid)

        TTAdSdk.load(activity, TTAdSlot(TTAdSlot.TYPE_REWARD_VIDEO, adid), object : TTAdListener {
            // Null until onLoaded. It tells onError whether the load or the show failed, and any
            // event before it is dropped.
            private var loadedAd: WPTTRewardVideoAd? = null

            override fun onLoaded(ad: TTAd) {
                // Freed before notifying, so the listener may start a new load for the same adid
                // at once.
                loadingAdId.remove(adid)
                // loadedTime is the moment the SDK delivered the ad.
                loadedAd = WPTTRewardVideoAd(adid, vender, System.currentTimeMillis(), ad)
                listener.onSucceed(loadedAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (loadedAd == null) {
                    loadingAdId.remove(adid)
                    listener.onFailed(adid, "WPTTRewardVideoAdLoader $adid onError $code $message")
                } else {
                    loadedAd?.onAdFailed(message)
                }
            }

            override fun onShowed() {
                loadedAd?.onAdViewed()
            }

            override fun onClicked() {
                loadedAd?.onAdClicked()
            }

            override fun onVideoComplete() {
                loadedAd?.onVideoComplete()
            }

            // The reward is recorded in the daily counter before onRewardVerify, as the BJX and
            // HW reward ads do; the count stops at 10.
            override fun onRewarded() {
                // At a count of 10 or more, neither the count nor the last reward time is written,
                // yet onRewardVerify still fires.
                val count = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
                if (count < 10) {
                    MMKV.defaultMMKV().putLong("MMKV_LAST_REWARDVIDEO_TIME", System.currentTimeMillis())
                    MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", count + 1)
                }
                loadedAd?.onRewardVerify()
            }

            override fun onClosed() {
                loadedAd?.onAdClose()
            }
        })
    }
}
