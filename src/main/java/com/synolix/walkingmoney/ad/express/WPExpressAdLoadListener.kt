package com.synolix.walkingmoney.ad.express

/**
 * 广告加载监听器
 */
interface WPExpressAdLoadListener {

    /**
     * 加载广告完成
     * @param ad 加载完成的广告
     */
    fun onSucceed(ad: WPExpressAd)

    /**
     * 加载广告失败
     *
     * @param adPlacement 广告位置
     * @param message     错误信息
     */
    fun onFailed(adPlacement: String, message: String)
}
