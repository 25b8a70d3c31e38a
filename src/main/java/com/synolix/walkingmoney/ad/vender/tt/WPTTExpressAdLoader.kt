package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAd
import com.bytedance.sdk.openadsdk.TTAdListener
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAdSlot
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

/**
 * Loads one express ad per adid at a time, tracked through loadingAdId.
 */
class WPTTExpressAdLoader(
    val context: Context,
    override val vender: String = WPTTAdConfig.VENDER
) : WPExpressAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and the listener is never called back.
        if (activity == null) {
            return
        }

        // The mark is removed only in onLoaded or a load-time onError. Until one of them fires,
        // every new request for this adid fails here.
        if (loadingAdId.contains(adid)) {
            listener.onFailed(adid, "WPTTExpressAdLoader $adid is loading ad,Return!")
            return
        }
        loadingAdId.add(adid)

        // This listener object outlives the load and keeps routing show, click and error events to
        // the wrapped ad.
        TTAdSdk.load(activity, TTAdSlot(TTAdSlot.TYPE_EXPRESS, adid), object : TTAdListener {
            // Stays null until onLoaded, so events before that are ignored.
            private var loadedAd: WPTTExpressAd? = null

            override fun onLoaded(ad: TTAd) {
                loadingAdId.remove(adid)
                loadedAd = WPTTExpressAd(adid, vender, System.currentTimeMillis(), ad)
                // onSucceed gets the same instance that later receives those events.
                listener.onSucceed(loadedAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (loadedAd == null) {
                    loadingAdId.remove(adid)
                    listener.onFailed(adid, "WPTTExpressAdLoader $adid onError $code $message")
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

            // Video, reward and close events are not forwarded for express ads.
            override fun onVideoComplete() {
            }

            override fun onRewarded() {
            }

            override fun onClosed() {
            }
        })
    }
}
