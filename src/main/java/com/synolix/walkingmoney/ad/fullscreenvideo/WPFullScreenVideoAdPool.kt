package com.synolix.walkingmoney.ad.fullscreenvideo

class WPFullScreenVideoAdPool {

    /**
     * 30 minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
     */
    private val adValidDuration: Int = 30*60*1000

    private val adsMap: MutableList<WPFullScreenVideoAd> = mutableListOf()

    fun addAd(ad: WPFullScreenVideoAd) {
        adsMap.add(ad)
    }

    /**
     * Oldest ad first; returns null when empty. Ads past their validity are dropped.
     */
    fun popAd(): WPFullScreenVideoAd? {
        adsMap.removeAll { System.currentTimeMillis() - it.loadedTime > adValidDuration }
        if(adsMap.size == 0){
            return null
        }
        return adsMap.removeAt(0)
    }

}
