/*
 * Base class for one network's splash loader: loadAd fetches an ad for a placement id and reports
 * the result through WPSplashAdLoadListener, while subclasses keep running ids in
 * loadingAdPlacement so that isLoading can answer for them.
 */
package com.synolix.walkingmoney.ad.splash

import android.app.Activity
import android.content.Context

/**
 * 开屏加载器
 */
abstract class WPSplashAdLoader(context: Context) {
    open var vender: String = ""
    open var priority: Int = 0
    protected var loadingAdPlacement:MutableList<String> = mutableListOf<String>()

    abstract fun loadAd(adid: String, listener: WPSplashAdLoadListener, activity: Activity? = null)

    /**
     * 是否广告正在加载中
     */
    fun isLoading(adid: String):Boolean{
        return loadingAdPlacement.contains(adid)
    }

}
