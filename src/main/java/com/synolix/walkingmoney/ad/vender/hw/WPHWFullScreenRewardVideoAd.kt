/*
 * Wraps a loaded Huawei InterstitialAd so a host can show it and get its events through
 * WPFullScreenVideoAdListener.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity

import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.InterstitialAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener

class WPHWFullScreenRewardVideoAd(adid: String, vender: String, loadedTime: Long, private val videoAd: InterstitialAd) : WPFullScreenVideoAd(adid, vender, loadedTime) {

    /**
     * The InterstitialAd's events from here on go to the listener.
     */
    override fun show(listener: WPFullScreenVideoAdListener, activity: Activity?) {
        // Replaces the AdListener the loader installed, so the loader's callbacks stop here; error
        // codes become text prefixed with the adid.
        videoAd.adListener = object : AdListener() {
            override fun onAdOpened() = listener.onAdViewed()
            override fun onAdClicked() = listener.onAdClicked()
            override fun onAdClosed() = listener.onAdClose()
            override fun onAdFailed(errorCode: Int) = listener.onAdFailed("$adid onAdFailed $errorCode")
        }
        // The listener is set before show() so that the open event reaches the host listener.
        videoAd.show()
    }

    private companion object {
        const val TAG = "WPHWFullScreenRewardVideoAd"
    }
}
