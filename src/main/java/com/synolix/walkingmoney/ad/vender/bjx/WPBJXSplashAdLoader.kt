/*
 * Loads a splash ad for a placement id through WinLib and hands it to the load listener wrapped in
 * a WPBJXSplashAd. loadAd marks the adid in loadingAdPlacement first, so a second request for the
 * same adid fails at once while one is pending. onLoaded or onError clears that mark. The one
 * anonymous IRewardAdListener serves for the whole ad's life, forwarding show, click, close and
 * completion events to the wrapped ad after loading.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.content.Context

import com.synolix.walkingmoney.ad.splash.WPSplashAdListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoader
import com.pw.WinLib
import com.pw.us.IRewardAdListener
import com.pw.us.Setting

class WPBJXSplashAdLoader(val context: Context) : WPSplashAdLoader(context) {

    init {
        vender = WPBJXAdConfig.VENDER
    }

    override fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity?) {
        // A null activity returns silently: the listener gets neither success nor failure, and the
        // adid is never marked as loading.
        if (activity == null) {
            return
        }

        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "WPBJXRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdPlacement.add(adid)

        // Ad type 5 is the splash format
        val setting = Setting(activity, 5, adid, object : IRewardAdListener {
            // Null until onLoaded, so the ?. calls below drop any show, click or close event that
            // arrives before loading finishes.
            var splashAd: WPBJXSplashAd? = null

            override fun onLoaded(setting: Setting) {
                loadingAdPlacement.remove(adid)
                splashAd = WPBJXSplashAd(adid, vender, System.currentTimeMillis(), setting, activity)
                listener.onSucceed(splashAd!!)
            }

            override fun onDownloadStarted(adUid: String) {
                // Only a download start is reported as a click; both onClosed and onVideoComplete
                // count as a SKIP dismissal.
                splashAd?.onAdClicked()
            }

            override fun onInstalled(adUid: String, filePath: String) {
                // Do nothing
            }

            override fun onShowed() {
                splashAd?.onAdViewed()
            }

            override fun onDownloadFinished(adUid: String, filePath: String) {
                // Do nothing
            }

            override fun onClosed() {
                splashAd?.onAdDismissed(WPSplashAdListener.DismissedType.SKIP, "")
            }

            // Clears the loading mark so the same adid can be retried; before onLoaded no ad
            // exists to dismiss, so the load listener hears of the failure.
            override fun onError(message: String) {
                loadingAdPlacement.remove(adid)
                if (splashAd == null) listener.onFailed(adid, message)
                else splashAd?.onAdDismissed(WPSplashAdListener.DismissedType.ERROR, message)
            }

            override fun onVideoComplete() {
                splashAd?.onAdDismissed(WPSplashAdListener.DismissedType.SKIP, "")
            }
        })
        WinLib.load(activity, setting)
    }

}
