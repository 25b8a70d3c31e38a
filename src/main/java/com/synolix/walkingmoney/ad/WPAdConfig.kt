/*
 * Connects each ad placement manager to its vendor loaders at startup. init first initialises the
 * vendor SDK configs, then gives splash, express, reward video and full-screen video managers each
 * an ordered list of loaders built from the same context. The flag behind isAdEnabled can be
 * changed later through setAdEnable.
 */
package com.synolix.walkingmoney.ad

import android.content.Context
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXAdConfig
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXExpressAdLoader
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXSplashAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWAdConfig
import com.synolix.walkingmoney.ad.vender.hw.WPHWExpressAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQExpressAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.qq.WPQQRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPTTAdConfig
import com.synolix.walkingmoney.ad.vender.tt.WPTTExpressAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPTTRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.tt.WPTTSplashAdLoader

object WPAdConfig {
    /**
     * Set true only after every manager has received its loaders.
     */
    private var isAdOpened = false
    private var isAdEnabled = true

    const val AD_PLACEMENT_SPLASH = "AD_PLACEMENT_SPLASH"
    const val AD_PLACEMENT_EXPRESS = "AD_PLACEMENT_EXPRESS"
    const val AD_PLACEMENT_REWARD_VIDEO = "AD_PLACEMENT_REWARD_VIDEO"
    const val AD_PLACEMENT_FULLSCREEN_VIDEO = "AD_PLACEMENT_FULLSCREEN_VIDEO"
    const val AD_PLACEMENT_DONE_PAGE = "AD_PLACEMENT_DONE_PAGE"
    const val AD_PLACEMENT_BANNER = "AD_PLACEMENT_BANNER"

    /**
     * Vendor configs are initialised before any loader is constructed.
     */
    fun init(context: Context) {
        isAdEnabled = true
        if (isAdEnabled) {
            WPTTAdConfig.init(context)
            // The cast means init must receive the WPApplication instance; any other Context
            // throws ClassCastException.
            WPBJXAdConfig.init(context as WPApplication)
            WPHWAdConfig.init(context)

            // Splash uses only two vendors, whereas the express and reward video lists use four.
            WPSplashAdManager.init(
                listOf(
                    WPTTSplashAdLoader(context),
                    WPBJXSplashAdLoader(context)
                )
            )

            WPExpressAdManager.init(
                listOf(
                    WPTTExpressAdLoader(context),
                    WPBJXExpressAdLoader(context),
                    WPQQExpressAdLoader(context),
                    WPHWExpressAdLoader(context)
                )
            )

            WPRewardVideoAdManager.init(
                listOf(WPTTRewardVideoAdLoader(context),
                    WPQQRewardVideoAdLoader(context),
                    WPHWRewardVideoAdLoader(context),
                    WPBJXRewardVideoAdLoader(context),
                )
            )

            // Full-screen video has no BJX loader.
            WPFullScreenVideoAdManager.init(
                listOf(WPFullScreenRewardVideoAdLoader(context),
                    WPQQFullScreenRewardVideoAdLoader(context),
                    WPHWFullScreenRewardVideoAdLoader(context)
                )
            )
            isAdOpened = true
        }
    }

    fun isAdEnabled() = isAdEnabled

    /**
     * Changes only the flag; managers already initialised keep their loaders.
     */
    fun setAdEnable(enable: Boolean) {
        isAdEnabled = enable
    }
}
