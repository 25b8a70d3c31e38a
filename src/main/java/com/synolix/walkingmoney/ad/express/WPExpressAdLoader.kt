package com.synolix.walkingmoney.ad.express

import android.app.Activity
import android.content.Context

/**
 * 广告加载器
 */
abstract class WPExpressAdLoader(context: Context, open val vender: String) {

    /**
     * 正在请求的广告
     */
    protected var loadingAdId: MutableList<String> = ArrayList()

    /**
     * 加载广告
     * @param mActivity Activity
     */
    abstract fun loadAd(adid: String, listener: WPExpressAdLoadListener, mActivity: Activity? = null)

    /**
     * 是否正在加载广告
     * @param adid String
     * @return Boolean
     */
    fun isLoading(adid: String): Boolean {
        // True only while loadingAdId holds this adid; subclasses keep that list up to date.
        return loadingAdId.contains(adid)
    }
}
