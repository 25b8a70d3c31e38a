package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity

import com.huawei.hms.ads.InterstitialAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener

class WPHWFullScreenRewardVideoAd(adid: String, vender: String, loadedTime: Long, private val videoAd: InterstitialAd) : WPFullScreenVideoAd(adid, vender, loadedTime) {

    /**
     * The listener is not passed to the InterstitialAd, so no events reach it from this class.
     */
    override fun show(listener: WPFullScreenVideoAdListener, activity: Activity?) {
        videoAd.show()
    }

    private companion object {
        const val TAG = "WPHWFullScreenRewardVideoAd"
    }
}
