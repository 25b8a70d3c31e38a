// Stand-in for the ImmersionBar status-bar library (com.gyf.barlibrary): sets the status-bar colour
// and flags on the activity's window; only the members the app calls.
package com.gyf.barlibrary

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.util.WeakHashMap

/**
 * One bar per activity: settings pile up through the chained calls and take effect in [init].
 * An activity that sets no colour gets a transparent bar with its content drawn beneath it.
 */
class ImmersionBar private constructor(private val activity: Activity) {

    private var fitsSystemWindows = false
    private var darkFont = false
    private var statusBarColor = Color.TRANSPARENT

    fun fitsSystemWindows(fits: Boolean): ImmersionBar {
        fitsSystemWindows = fits
        return this
    }

    fun statusBarDarkFont(isDarkFont: Boolean): ImmersionBar {
        darkFont = isDarkFont
        return this
    }

    fun statusBarColor(@ColorRes statusBarColor: Int): ImmersionBar {
        this.statusBarColor = ContextCompat.getColor(activity, statusBarColor)
        return this
    }

    fun statusBarColor(statusBarColor: String): ImmersionBar {
        this.statusBarColor = Color.parseColor(statusBarColor)
        return this
    }

    fun init() {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = statusBarColor

        var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        if (darkFont && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        window.decorView.systemUiVisibility = flags

        // fitsSystemWindows pads the content below the bar instead of letting it run under it.
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val root = if (content != null && content.childCount > 0) content.getChildAt(0) else null
        if (root != null) {
            root.fitsSystemWindows = fitsSystemWindows
            root.requestApplyInsets()
        }
    }

    fun destroy() {
        synchronized(bars) { bars.remove(activity) }
    }

    companion object {
        private val bars = WeakHashMap<Activity, ImmersionBar>()

        @JvmStatic
        fun with(activity: Activity): ImmersionBar = synchronized(bars) {
            bars.getOrPut(activity) { ImmersionBar(activity) }
        }
    }
}
