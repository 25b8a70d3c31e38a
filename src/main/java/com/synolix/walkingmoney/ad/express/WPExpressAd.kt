package com.synolix.walkingmoney.ad.express

import android.app.Activity
import android.view.ViewGroup

/**
 * 广告基类
 */
abstract class WPExpressAd(
    val adid: String,
    val vender: String,
    val loadedTime: Long
) {

    /**
     * 显示广告
     */
    abstract fun show(
        container: ViewGroup,
        listener: WPExpressAdListener,
        activity: Activity? = null
    )

    /**
     * 销毁广告
     */
    abstract fun destroy()
}
