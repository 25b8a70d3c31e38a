package com.synolix.walkingmoney.ad.express

/**
 * 广告展示监听器
 */
interface WPExpressAdListener {
    /**
     * 广告已经被点击
     */
    fun onAdClicked()

    /**
     * 广告展示失败
     */
    fun onAdFailed(message: String)

    /**
     * 广告展示开始
     */
    fun onAdViewed()
}
