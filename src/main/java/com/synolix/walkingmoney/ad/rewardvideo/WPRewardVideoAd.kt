package com.synolix.walkingmoney.ad.rewardvideo

import android.app.Activity

/**
 * loadedTime is kept with the ad; the pool drops the ad once it is older than adValidDuration.
 */
abstract class WPRewardVideoAd(val adid: String, val vender: String, val loadedTime: Long) {
    abstract fun show(listener: WPRewardVideoAdListener, activity: Activity)
}
