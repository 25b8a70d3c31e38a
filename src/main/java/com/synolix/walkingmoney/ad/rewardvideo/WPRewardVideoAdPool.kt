package com.synolix.walkingmoney.ad.rewardvideo

// 缓存预加载完成的广告
class WPRewardVideoAdPool {
    private val adValidDuration: Int = 1000 * 60 * 30 //广告有效时长，默认30分钟
    private val adsMap: MutableList<WPRewardVideoAd> = mutableListOf()

    fun addAd(ad: WPRewardVideoAd) {
        adsMap.add(ad)
    }

    /**
     * First in, first out: the oldest cached ad is handed out first; ads past their validity are dropped.
     */
    fun popAd(): WPRewardVideoAd? {
        adsMap.removeAll { System.currentTimeMillis() - it.loadedTime > adValidDuration }
        if (adsMap.size == 0) return null
        return adsMap.removeAt(0)
    }
}
