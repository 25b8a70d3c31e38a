package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAd
import com.bytedance.sdk.openadsdk.TTAdListener
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAdSlot
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader

/**
 * Loads one TT full-screen video per adid at a time.
 */
class WPFullScreenRewardVideoAdLoader(
    val context: Context,
    override val vender: String = WPTTAdConfig.VENDER
) : WPFullScreenVideoAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and no callback fires.
        if (activity == null) {
            return
        }

        // The mark is cleared only by onLoaded or a load-time onError. Until then, repeats for
        // this adid fail at once.
        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "WPFullScreenRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdPlacement.add(adid)

        // This listener keeps routing show, click, complete and close events to the wrapped ad
        // after loading.
        TTAdSdk.load(activity, TTAdSlot(TTAdSlot.TYPE_FULL_SCREEN_VIDEO, adid), object : TTAdListener {
            private var videoAd: WPTTFullScreenRewardVideoAd? = null

            override fun onLoaded(ad: TTAd) {
                loadingAdPlacement.remove(adid)
                videoAd = WPTTFullScreenRewardVideoAd(adid, vender, System.currentTimeMillis(), ad)
                // This is the same instance that later receives those events.
                listener.onSucceed(videoAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (videoAd == null) {
                    loadingAdPlacement.remove(adid)
                    listener.onFailed(adid, "WPFullScreenRewardVideoAdLoader $adid onError $code $message")
                } else {
                    videoAd?.onAdFailed(message)
                }
            }

            override fun onShowed() {
                videoAd?.onAdViewed()
            }

            override fun onClicked() {
                videoAd?.onAdClicked()
            }

            override fun onVideoComplete() {
                videoAd?.onVideoComplete()
            }

            // Rewards are not recorded or forwarded for this full-screen type.
            override fun onRewarded() {
            }

            override fun onClosed() {
                videoAd?.onAdClose()
            }
        })
    }
}
