package com.synolix.walkingmoney.ad.vender.tt

import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdSdk

/**
 * Vender tag and app id for the TT loaders.
 */
object WPTTAdConfig {

    const val VENDER = "TT"
    /**
     * Passed unchanged to TTAdSdk.init.
     */
    const val APP_ID = "YOUR_TT_APP_ID"

    /**
     * Registers the app with the TT SDK under APP_ID; the loaders below load through it, so this
     * runs once at startup before them.
     */
    fun init(context: Context) {
        TTAdSdk.init(context, APP_ID)
    }
}
