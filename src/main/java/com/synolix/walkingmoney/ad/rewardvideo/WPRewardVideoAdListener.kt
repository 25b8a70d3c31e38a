/*
 * Callbacks an ad reports to its caller while it is being shown.
 */
package com.synolix.walkingmoney.ad.rewardvideo

interface WPRewardVideoAdListener {
    fun onVideoComplete()
    fun onRewardVerify()
    fun onAdViewed()
    fun onAdClicked()
    fun onAdClose()
    fun onAdFailed(message: String)
}
