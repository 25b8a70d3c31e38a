/*
 * Keeps the BJX vendor name, app key and placement-to-code-id map, starts WinLib with that key,
 * and ranks placements by name.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Application
import com.pw.WinLib

object WPBJXAdConfig {

    const val VENDER = "BJX"
    const val APP_KEY = "YOUR_BJX_APP_KEY"

    internal fun init(application: Application) {
        WinLib.init(application, APP_KEY, "test")
    }

    internal val codeIds = mutableMapOf(
        Pair("AD_PLACEMENT_SPLASH", "YOUR_SPLASH_CODE_ID"),  //CID 开屏
        Pair("AD_PLACEMENT_REWARD_VIDEO", "YOUR_REWARD_VIDEO_CODE_ID"),  //激励视频
    )

    /**
     * Exact string match: "AD_PLACEMENT_SPLASH" returns 100, while any unlisted or differently
     * cased name returns 0.
     */
    fun getPriorities(adPlacement: String): Int {
        return if (adPlacement == "AD_PLACEMENT_EXPRESS" ||
            adPlacement == "AD_PLACEMENT_REWARD_VIDEO" ||
            adPlacement == "AD_PLACEMENT_SPLASH"
        ) {
            100
        } else {
            0
        }
    }
}
