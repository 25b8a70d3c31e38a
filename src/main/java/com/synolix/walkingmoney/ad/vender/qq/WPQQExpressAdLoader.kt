package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.content.Context
import com.qq.e.ads.GDTAd
import com.qq.e.ads.GDTAdListener
import com.qq.e.ads.GDTAds
import com.qq.e.ads.GDTAdRequest
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

/**
 * Loads one express ad per adid at a time, tracked through loadingAdId.
 */
class WPQQExpressAdLoader(
    val context: Context,
    override val vender: String = WPQQAdConfig.VENDER
) : WPExpressAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        // Without an activity nothing is loaded and the listener is never called back.
        if (activity == null) {
            return
        }

        // The mark is removed only in onLoaded or in a load-time onError. Until one of them fires,
        // every new request for this adid fails here.
        if (loadingAdId.contains(adid)) {
            listener.onFailed(adid, "WPQQExpressAdLoader $adid is loading ad,Return!")
            return
        }
        loadingAdId.add(adid)

        // This listener object outlives the load and keeps routing exposure, click and error
        // events to the wrapped ad.
        GDTAds.load(activity, GDTAdRequest(GDTAdRequest.TYPE_NATIVE_EXPRESS, adid), object : GDTAdListener {
            // Stays null until onLoaded, so events before that are ignored.
            private var loadedAd: WPQQExpressAd? = null

            override fun onLoaded(ad: GDTAd) {
                loadingAdId.remove(adid)
                loadedAd = WPQQExpressAd(adid, vender, System.currentTimeMillis(), ad)
                // onSucceed gets the same instance that later receives those events.
                listener.onSucceed(loadedAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (loadedAd == null) {
                    loadingAdId.remove(adid)
                    listener.onFailed(adid, "WPQQExpressAdLoader $adid onError $code $message")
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

            // Video, reward and close events are not forwarded for express ads.
            override fun onVideoComplete() {
            }

            override fun onReward() {
            }

            override fun onClosed() {
            }
        })
    }
}
