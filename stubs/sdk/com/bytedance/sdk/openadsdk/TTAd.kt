// Stand-in for the TT ("csj") ad SDK: one loaded placeholder ad. Express and splash ads show as a
// plain view in a container; reward and full-screen videos "play" at once and report their events
// on the main looper.
package com.bytedance.sdk.openadsdk

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class TTAd internal constructor(private val slot: TTAdSlot, private val listener: TTAdListener) {

    private var isShown = false

    /**
     * Express and splash: adds a placeholder view for this ad to the container, then reports it
     * shown (splash: shown, then closed). Tapping the view reports a click.
     */
    fun showIn(container: ViewGroup) {
        if (!startShow(slot.type == TTAdSlot.TYPE_EXPRESS || slot.type == TTAdSlot.TYPE_SPLASH)) return
        val view = TextView(container.context)
        view.text = "广告"
        view.gravity = Gravity.CENTER
        view.minHeight = (container.resources.displayMetrics.density * 80).toInt()
        view.setBackgroundColor(Color.parseColor("#E0E0E0"))
        view.setTextColor(Color.parseColor("#333333"))
        view.contentDescription = "TT ad ${slot.codeId}"
        view.setOnClickListener { listener.onClicked() }
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        TTAdSdk.post { listener.onShowed() }
        if (slot.type == TTAdSlot.TYPE_SPLASH) {
            TTAdSdk.post { listener.onClosed() }
        }
    }

    /**
     * Reward video: shown, video complete, rewarded, closed. Full-screen video: shown, closed.
     */
    fun show(activity: Activity) {
        if (!startShow(slot.type == TTAdSlot.TYPE_REWARD_VIDEO || slot.type == TTAdSlot.TYPE_FULL_SCREEN_VIDEO)) return
        TTAdSdk.post { listener.onShowed() }
        if (slot.type == TTAdSlot.TYPE_REWARD_VIDEO) {
            TTAdSdk.post { listener.onVideoComplete() }
            TTAdSdk.post { listener.onRewarded() }
        }
        TTAdSdk.post { listener.onClosed() }
    }

    private fun startShow(formatFits: Boolean): Boolean {
        if (!formatFits) {
            TTAdSdk.post { listener.onError(TTAdSlot.ERROR_WRONG_FORMAT, "ad format ${slot.type} cannot show this way") }
            return false
        }
        if (isShown) {
            TTAdSdk.post { listener.onError(TTAdSlot.ERROR_ALREADY_SHOWN, "ad ${slot.codeId} was already shown") }
            return false
        }
        isShown = true
        return true
    }
}
