// Stand-in for the GDT ("gdt") ad SDK: callbacks of one load and of the ad it loaded.
package com.qq.e.ads

interface GDTAdListener {
    fun onLoaded(ad: GDTAd)
    fun onError(code: Int, message: String)
    fun onExposed()
    fun onClicked()
    fun onVideoComplete()
    fun onReward()
    fun onClosed()
}
