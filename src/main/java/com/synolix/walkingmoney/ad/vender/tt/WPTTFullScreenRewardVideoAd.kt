package com.synolix.walkingmoney.ad.vender.tt

import android.app.Activity
import com.bytedance.sdk.openadsdk.TTAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener

/**
 * Full-screen video played by the TT SDK in the activity passed to show().
 */
class WPTTFullScreenRewardVideoAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val ttAd: TTAd
) : WPFullScreenVideoAd(adid, vender, loadedTime), WPFullScreenVideoAdListener {

    /**
     * Set only by show(); callbacks arriving before that are dropped.
     */
    private var listener: WPFullScreenVideoAdListener? = null

    /**
     * The video needs an activity to play in; without one the listener hears onAdFailed.
     */
    override fun show(listener: WPFullScreenVideoAdListener, activity: Activity?) {
        if (activity == null) {
            // The failure goes straight to the passed listener because it has not been stored yet.
            listener.onAdFailed("WPTTFullScreenRewardVideoAd $adid activity == null")
            return
        }
        // Stored before ttAd.show() so callbacks raised while showing reach it; a second show()
        // replaces the listener.
        this.listener = listener
        ttAd.show(activity)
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
