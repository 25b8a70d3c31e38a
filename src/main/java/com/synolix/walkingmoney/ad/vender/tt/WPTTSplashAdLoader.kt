package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAd
import com.bytedance.sdk.openadsdk.TTAdListener
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTAdSlot
import com.synolix.walkingmoney.ad.splash.WPSplashAdListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoader

/**
 * Maps TT SDK events onto WPSplashAdListener. A show error and a close both end in onAdDismissed.
 */
class WPTTSplashAdLoader(val context: Context) : WPSplashAdLoader(context) {

    init {
        // Set here because the base constructor takes only a context; each WPTTSplashAd is built
        // with this value.
        vender = WPTTAdConfig.VENDER
    }

    /**
     * Returns without calling the listener when activity is null.
     */
    override fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity?) {
        if (activity == null) {
            return
        }

        // Only one load per adid runs at a time; a second request fails at once.
        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "WPTTSplashAdLoader $adid is loading ad")
            return
        }
        loadingAdPlacement.add(adid)

        TTAdSdk.load(activity, TTAdSlot(TTAdSlot.TYPE_SPLASH, adid), object : TTAdListener {
            // Stays null until onLoaded, so events before that are dropped.
            private var splashAd: WPTTSplashAd? = null

            override fun onLoaded(ad: TTAd) {
                // Freed before notifying, so the listener may request the same adid again right
                // away.
                loadingAdPlacement.remove(adid)
                splashAd = WPTTSplashAd(adid, vender, System.currentTimeMillis(), ad)
                listener.onSucceed(splashAd!!)
            }

            // Before onLoaded this is a failed load; after it, a failed show.
            override fun onError(code: Int, message: String) {
                if (splashAd == null) {
                    loadingAdPlacement.remove(adid)
                    listener.onFailed(adid, "WPTTSplashAdLoader $adid onError $code $message")
                } else {
                    // A show error reaches the ad as an ERROR dismissal carrying the SDK message.
                    splashAd?.onAdDismissed(WPSplashAdListener.DismissedType.ERROR, message)
                }
            }

            override fun onShowed() {
                splashAd?.onAdViewed()
            }

            override fun onClicked() {
                splashAd?.onAdClicked()
            }

            // Splash ads ignore video and reward events.
            override fun onVideoComplete() {
            }

            override fun onRewarded() {
            }

            override fun onClosed() {
                // Every SDK close is reported as TIME_OVER with an empty message.
                splashAd?.onAdDismissed(WPSplashAdListener.DismissedType.TIME_OVER, "")
            }
        })
    }
}
