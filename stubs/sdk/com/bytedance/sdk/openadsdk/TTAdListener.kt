// Stand-in for the TT ("csj") ad SDK: callbacks of one load and of the ad it loaded.
package com.bytedance.sdk.openadsdk

interface TTAdListener {
    fun onLoaded(ad: TTAd)
    fun onError(code: Int, message: String)
    fun onShowed()
    fun onClicked()
    fun onVideoComplete()
    fun onRewarded()
    fun onClosed()
}
