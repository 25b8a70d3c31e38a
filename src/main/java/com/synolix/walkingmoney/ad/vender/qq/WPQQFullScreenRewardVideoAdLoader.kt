package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import com.qq.e.ads.GDTAd
import com.qq.e.ads.GDTAdListener
import com.qq.e.ads.GDTAds
import com.qq.e.ads.GDTAdRequest
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader

/**
 * Loads one GDT full-screen video per adid at a time.
 */
class WPQQFullScreenRewardVideoAdLoader(
    val context: Context,
    override val vender: String = WPQQAdConfig.VENDER
) : WPFullScreenVideoAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and no callback fires.
        if (activity == null) {
            return
        }

        // The mark is cleared only by onLoaded or a load-time onError. Until then, repeats for
        // this adid fail at once.
        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "WPQQFullScreenRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdPlacement.add(adid)

        // Full-screen video type. Unlike the reward video loader, onReward here records nothing.
        GDTAds.load(activity, GDTAdRequest(GDTAdRequest.TYPE_FULL_SCREEN_VIDEO, adid), object : GDTAdListener {
            private var videoAd: WPQQFullScreenRewardVideoAd? = null

            override fun onLoaded(ad: GDTAd) {
                loadingAdPlacement.remove(adid)
                videoAd = WPQQFullScreenRewardVideoAd(adid, vender, System.currentTimeMillis(), ad)
                // This is the same instance that later gets view, click, complete and close
                // events.
                listener.onSucceed(videoAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (videoAd == null) {
                    loadingAdPlacement.remove(adid)
                    listener.onFailed(adid, "WPQQFullScreenRewardVideoAdLoader $adid onError $code $message")
                } else {
                    videoAd?.onAdFailed(message)
                }
            }

            override fun onExposed() {
                videoAd?.onAdViewed()
            }

            override fun onClicked() {
                videoAd?.onAdClicked()
            }

            override fun onVideoComplete() {
                videoAd?.onVideoComplete()
            }

            override fun onReward() {
            }

            override fun onClosed() {
                // Nothing in this listener calls onSkippedVideo.
                videoAd?.onAdClose()
            }
        })
    }
}
