package com.synolix.walkingmoney.ad.express

import com.synolix.walkingmoney.common.Logger

/**
 * 信息流广告缓存池
 */
class WPExpressAdPool {
    /**
     * Ads are kept in the order they were added.
     */
    private val adsMap: MutableList<WPExpressAd> = mutableListOf()

    // ad缓存时间(毫秒)
    private val adValidDuration: Int = 1800000

    fun addAd(ad: WPExpressAd) {
        adsMap.add(ad)
        Logger.i("ExpressAdLog", "WPExpressAdPool addAd() End ================================ ")
    }

    fun popAd(): WPExpressAd? {
        adsMap.removeAll { System.currentTimeMillis() - it.loadedTime > adValidDuration }
        if (adsMap.size == 0) return null

        // Ads are handed out oldest first, once past their validity they are dropped.
        return adsMap.removeAt(0)
    }
}
