/*
 * A loaded splash ad that draws itself into a container; loadedTime lets pooled ads expire.
 */
package com.synolix.walkingmoney.ad.splash

import android.view.ViewGroup

abstract class WPSplashAd(val adid: String, val vender: String, val loadedTime: Long) {
    abstract fun show(container: ViewGroup, listener: WPSplashAdListener)
}
