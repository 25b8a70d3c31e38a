package com.synolix.walkingmoney.ad.vender.tt

import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAd
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdListener

/**
 * Splash ad shown as a view inside the given container.
 */
class WPTTSplashAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val ttAd: TTAd
) : WPSplashAd(adid, vender, loadedTime), WPSplashAdListener {

    /**
     * Set by show(); SDK events before that are dropped.
     */
    private var listener: WPSplashAdListener? = null

    override fun show(container: ViewGroup, listener: WPSplashAdListener) {
        // Stored before showIn() so events raised once the view is attached reach it.
        this.listener = listener
        ttAd.showIn(container)
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdDismissed(dismissedType: WPSplashAdListener.DismissedType, message: String) {
        listener?.onAdDismissed(dismissedType, message)
    }
}
