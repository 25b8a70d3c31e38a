package com.synolix.walkingmoney.ad.vender.qq

import android.app.Activity
import com.qq.e.ads.GDTAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener

/**
 * Full-screen video played by the GDT SDK in the activity passed to show().
 */
class WPQQFullScreenRewardVideoAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val gdtAd: GDTAd
) : WPFullScreenVideoAd(adid, vender, loadedTime), WPFullScreenVideoAdListener {

    /**
     * Null until a successful show(). SDK events before that are dropped.
     */
    private var listener: WPFullScreenVideoAdListener? = null

    /**
     * The video needs an activity to play in; without one the listener hears onAdFailed.
     */
    override fun show(listener: WPFullScreenVideoAdListener, activity: Activity?) {
        if (activity == null) {
            listener.onAdFailed("WPQQFullScreenRewardVideoAd $adid activity == null")
            return
        }
        // Stored only after the null check, so a failed show keeps the earlier listener.
        this.listener = listener
        gdtAd.show(activity)
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onSkippedVideo() {
        listener?.onSkippedVideo()
    }

    override fun onVideoComplete() {
        listener?.onVideoComplete()
    }

    override fun onAdClose() {
        listener?.onAdClose()
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }
}
