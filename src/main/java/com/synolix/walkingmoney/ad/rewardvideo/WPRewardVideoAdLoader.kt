/*
 * Base class for each platform's reward video loader. Subclasses start loads and record in-flight
 * ad ids in loadingAdId, which isLoading checks.
 */
package com.synolix.walkingmoney.ad.rewardvideo

import android.app.Activity
import android.content.Context

abstract class WPRewardVideoAdLoader(context: Context, open val vender: String) {
    protected var loadingAdId: MutableList<String> = mutableListOf()

    abstract fun loadAd(
        adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity? = null
    )

    fun isLoading(adid: String): Boolean{
        return loadingAdId.contains(adid)
    }
}
