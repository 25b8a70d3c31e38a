package com.synolix.walkingmoney.ad.rewardvideo

import android.app.Activity

/**
 * loadedTime is kept with the ad; the pool never compares it to adValidDuration, so expired ads
 * are still served.
 */
abstract class WPRewardVideoAd(val adid: String, val vender: String, val loadedTime: Long) {
    abstract fun show(listener: WPRewardVideoAdListener, activity: Activity)
}
