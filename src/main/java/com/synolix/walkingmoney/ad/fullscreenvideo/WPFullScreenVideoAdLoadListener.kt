package com.synolix.walkingmoney.ad.fullscreenvideo

/**
 * 全屏视频广告的加载回调
 */
interface WPFullScreenVideoAdLoadListener {
    /**
     * 广告加载成功时回调（参数为加载成功的广告）
     */
    fun onSucceed(ad: WPFullScreenVideoAd)

    /**
     * 广告加载失败时回调
     */
    fun onFailed(adid: String, message: String)
}
