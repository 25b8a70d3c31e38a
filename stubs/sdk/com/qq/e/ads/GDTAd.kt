// Stand-in for the GDT ("gdt") ad SDK: one loaded placeholder ad. Native express ads show as a
// plain view in a container; reward and full-screen videos "play" at once and report their events
// on the main looper.
package com.qq.e.ads

import android.app.Activity
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class GDTAd internal constructor(private val request: GDTAdRequest, private val listener: GDTAdListener) {

    private var isShown = false

    /**
     * Native express: adds a placeholder view for this ad to the container, then reports it
     * exposed. Tapping the view reports a click.
     */
    fun render(container: ViewGroup) {
        if (!startShow(request.type == GDTAdRequest.TYPE_NATIVE_EXPRESS)) return
        val view = TextView(container.context)
        view.text = "广告"
        view.gravity = Gravity.CENTER
        view.minHeight = (container.resources.displayMetrics.density * 80).toInt()
        view.setBackgroundColor(Color.parseColor("#DDE6F0"))
        view.setTextColor(Color.parseColor("#333333"))
        view.contentDescription = "GDT ad ${request.posId}"
        view.setOnClickListener { listener.onClicked() }
        container.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        GDTAds.post { listener.onExposed() }
    }

    /**
     * Reward video: exposed, video complete, reward, closed. Full-screen video: exposed, closed.
     */
    fun show(activity: Activity) {
        if (!startShow(request.type == GDTAdRequest.TYPE_REWARD_VIDEO || request.type == GDTAdRequest.TYPE_FULL_SCREEN_VIDEO)) return
        GDTAds.post { listener.onExposed() }
        if (request.type == GDTAdRequest.TYPE_REWARD_VIDEO) {
            GDTAds.post { listener.onVideoComplete() }
            GDTAds.post { listener.onReward() }
        }
        GDTAds.post { listener.onClosed() }
    }

    private fun startShow(formatFits: Boolean): Boolean {
        if (!formatFits) {
            GDTAds.post { listener.onError(GDTAdRequest.ERROR_WRONG_FORMAT, "ad format ${request.type} cannot show this way") }
            return false
        }
        if (isShown) {
            GDTAds.post { listener.onError(GDTAdRequest.ERROR_ALREADY_SHOWN, "ad ${request.posId} was already shown") }
            return false
        }
        isShown = true
        return true
    }
}
