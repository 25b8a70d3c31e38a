/*
 * Holds a loaded WinLib splash ad and plays it with WinLib.show on the activity captured when it
 * was built. View, click and dismissal events are relayed to the listener stored by show, and any
 * that arrive before show are dropped.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.view.ViewGroup
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdListener
import com.pw.WinLib
import com.pw.us.Setting

class WPBJXSplashAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val setting: Setting,
    private val activity: Activity
) : WPSplashAd(adid, vender, loadedTime), WPSplashAdListener {

    private var listener: WPSplashAdListener? = null

    override fun show(container: ViewGroup, listener: WPSplashAdListener) {
        this.listener = listener
        WinLib.show(activity, setting)
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdDismissed(dismissedType: WPSplashAdListener.DismissedType, message: String) {
        listener?.onAdDismissed(dismissedType, message)
    }
}
