package com.synolix.walkingmoney.ad.fullscreenvideo

/**
 * 全屏视频广告的展示相关回调
 */
interface  WPFullScreenVideoAdListener {
    /*
    * 展示代表广告播放开始
    */
    fun onAdViewed()
    /**
     * 点击广告后发生回调
     */
    fun onAdClicked()

    /**
     * 跳过视频的时候回调
     */
    fun onSkippedVideo()
    /**
     * 视频播放完成的回调
     */
    fun onVideoComplete()
    /**
     * 广告关闭的回调
     */
    fun onAdClose()

    /**
     * 失败的回调
     */
    fun onAdFailed(message: String)
}
