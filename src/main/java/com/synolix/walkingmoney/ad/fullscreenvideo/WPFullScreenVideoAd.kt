/*
 * Base for a loaded full-screen video ad, holding placement id, vendor and load time; the pool
 * expires ads 30 minutes after loadedTime.
 */
package com.synolix.walkingmoney.ad.fullscreenvideo

import android.app.Activity

import java.lang.ref.WeakReference

abstract class WPFullScreenVideoAd(
    val adid: String,
    val vender: String,
    val loadedTime: Long,
    private val attachedActivityRef: WeakReference<Activity>? = null
) {
    // 子类实现
    abstract fun show(listener: WPFullScreenVideoAdListener, activity: Activity? = null)
}
