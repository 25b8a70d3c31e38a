/*
 * Base loader for one vendor. Subclasses keep the protected loadingAdPlacement list of placement
 * ids in flight, and isLoading lets the manager avoid duplicate requests.
 */
package com.synolix.walkingmoney.ad.fullscreenvideo

import android.app.Activity
import android.content.Context

abstract class WPFullScreenVideoAdLoader(context: Context, open val vender: String) {
    protected var loadingAdPlacement: MutableList<String> = mutableListOf()

    fun isLoading(adid: String): Boolean{
        return loadingAdPlacement.contains(adid)
    }

    abstract fun loadAd(
        adid: String,
        listener: WPFullScreenVideoAdLoadListener,
        activity: Activity? = null
    )
}
