/*
 * Holds the Huawei ad identifiers and starts the HwAds SDK with the application.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Application

import com.huawei.hms.ads.HwAds

object WPHWAdConfig {
    const val VENDER = "BJX"
    const val APP_KEY = "YOUR_APP_KEY"

    internal fun init(application: Application) {
        HwAds.init(application)
    }


}
