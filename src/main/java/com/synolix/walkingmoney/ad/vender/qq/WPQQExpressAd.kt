package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import android.view.ViewGroup
import com.qq.e.ads.GDTAd
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener

/**
 * Wraps one loaded GDT express ad; show() lets the SDK put its view into the container.
 */
class WPQQExpressAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val gdtAd: GDTAd
) : WPExpressAd(adid, vender, loadedTime), WPExpressAdListener {

    /**
     * Replaced on each show, so only the latest listener gets events.
     */
    private var listener: WPExpressAdListener? = null

    override fun show(container: ViewGroup, listener: WPExpressAdListener, activity: Activity?) {
        // Stored before render, so events raised while rendering are forwarded.
        this.listener = listener
        gdtAd.render(container)
    }

    /**
     * Events arrive from the loader's GDTAdListener and are dropped until show() has stored a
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
