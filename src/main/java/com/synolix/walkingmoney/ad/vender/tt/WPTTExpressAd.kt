package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import android.view.ViewGroup
import com.bytedance.sdk.openadsdk.TTAd
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener

/**
 * Wraps one loaded TT express ad; show() lets the SDK put its view into the container.
 */
class WPTTExpressAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val ttAd: TTAd
) : WPExpressAd(adid, vender, loadedTime), WPExpressAdListener {

    /**
     * Replaced on each show, so only the latest listener gets events.
     */
    private var listener: WPExpressAdListener? = null

    override fun show(container: ViewGroup, listener: WPExpressAdListener, activity: Activity?) {
        // Stored before showIn, so events raised while showing are forwarded.
        this.listener = listener
        ttAd.showIn(container)
    }

    /**
     * Events arrive from the loader's TTAdListener and are dropped until show() has stored a
     * listener.
     */
    override fun onAdViewed() {
        listener?.onAdViewed()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }

    override fun destroy() {
    }
}
