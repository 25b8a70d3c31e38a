package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import com.qq.e.ads.GDTAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener

/**
 * Reward video played by the GDT SDK in the activity passed to show().
 */
class WPQQRewardVideoAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val gdtAd: GDTAd
) : WPRewardVideoAd(adid, vender, loadedTime), WPRewardVideoAdListener {

    /**
     * Null until show(). Events from the loader before that are dropped.
     */
    private var listener: WPRewardVideoAdListener? = null

    /**
     * activity is non-null here, so show() has no failure path of its own.
     */
    override fun show(listener: WPRewardVideoAdListener, activity: Activity) {
        this.listener = listener
        gdtAd.show(activity)
    }

    /**
     * Each callback forwards only after show() set a listener.
     */
    override fun onAdViewed() {
        listener?.onAdViewed()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    override fun onRewardVerify() {
        listener?.onRewardVerify()
    }

    override fun onAdClose() {
        listener?.onAdClose()
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }
}
