/*
 * Holds a loaded WinLib reward video and plays it through WinLib.show. It relays the loader's
 * view, click, completion, reward and close events to the listener supplied to show. Until show
 * succeeds, that listener is null and those events are dropped.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.pw.WinLib
import com.pw.us.Setting
import java.lang.ref.WeakReference

class WPBJXRewardVideoAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val setting: Setting,
    private val attachedActivityRef: WeakReference<Activity>
) : WPRewardVideoAd(adid, vender, loadedTime), WPRewardVideoAdListener {

    private var listener: WPRewardVideoAdListener? = null

    override fun show(listener: WPRewardVideoAdListener, activity: Activity) {
        // Only the activity the ad was loaded with may show it. A different activity, or a null
        // from an already collected reference, fails at once without storing the listener.
        if (activity !== attachedActivityRef.get()) {
            listener.onAdFailed("WPBJXRewardVideoAd $ activity !== attachedActivity")
            return
        }
        this.listener = listener
        WinLib.show(activity, setting)
    }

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
