/*
 * Preloads ads in one step. preloadAdInMainActivity asks the express, full-screen video, splash
 * and reward video managers, in that order, to preload against the given activity, while the
 * splash-activity variant does nothing.
 */
package com.synolix.walkingmoney.ad

import android.app.Activity
import com.synolix.walkingmoney.SplashActivity
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager

class WPAdUtils {
    companion object {

        fun preloadAdInMainActivity(activity: Activity) {
            WPExpressAdManager.preloadAd(activity)
            WPFullScreenVideoAdManager.preloadAd(activity)
            WPSplashAdManager.preloadAd(activity)
            WPRewardVideoAdManager.preloadAd(activity)
        }

        fun preloadAdInSplashActivity(activity: SplashActivity) {

        }
    }
}
