package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import com.qq.e.ads.GDTAd
import com.qq.e.ads.GDTAdListener
import com.qq.e.ads.GDTAds
import com.qq.e.ads.GDTAdRequest
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader
import com.tencent.mmkv.MMKV

/**
 * Loads one reward video per adid at a time.
 */
class WPQQRewardVideoAdLoader(
    val context: Context,
    override val vender: String = WPQQAdConfig.VENDER
) : WPRewardVideoAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and no callback fires.
        if (activity == null) {
            return
        }

        if (loadingAdId.contains(adid)) {
            listener.onFailed(adid, "WPQQRewardVideoAdLoader $adid is loading ad")
            return
        }
        // Cleared only in onLoaded or a load-time onError. Until then, repeats for this adid fail
        // at once.
        loadingAdId.add(adid)

        GDTAds.load(activity, GDTAdRequest(GDTAdRequest.TYPE_REWARD_VIDEO, adid), object : GDTAdListener {
            private var loadedAd: WPQQRewardVideoAd? = null

            override fun onLoaded(ad: GDTAd) {
                loadingAdId.remove(adid)
                loadedAd = WPQQRewardVideoAd(adid, vender, System.currentTimeMillis(), ad)
                // The same instance later receives the reward, close and error events.
                listener.onSucceed(loadedAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (loadedAd == null) {
                    loadingAdId.remove(adid)
                    listener.onFailed(adid, "WPQQRewardVideoAdLoader $adid onError $code $message")
                } else {
                    loadedAd?.onAdFailed(message)
                }
            }

            override fun onExposed() {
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
            override fun onReward() {
                // Example: a count of 9 becomes 10 with a fresh timestamp. At 10 or more neither
                // key changes, but onRewardVerify still fires.
                val count = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
                if (count < 10) {
                    // Written only when the count moves, so it marks the last counted reward.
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
