package com.synolix.walkingmoney.ad.splash

class WPSplashAdPool {

    /**
     * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private val adValidDuration = 30 * 60 * 1000 //广告有效期30分钟

    private val adsMap = mutableListOf<WPSplashAd>()

    fun addAd(ad: WPSplashAd) {
        adsMap.add(ad)
    }

    /**
     * Hands out the oldest ad first, in FIFO order, and returns null when the pool is empty; ads
     * past their validity are dropped.
     */
    fun popAd(): WPSplashAd? {
        adsMap.removeAll { System.currentTimeMillis() - it.loadedTime > adValidDuration }
        if (adsMap.size == 0) return null
        return adsMap.removeAt(0)
    }


}
