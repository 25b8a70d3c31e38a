/*
 * Receives the outcome of a reward video load: either a ready ad or a failure message.
 */
package com.synolix.walkingmoney.ad.rewardvideo

interface WPRewardVideoAdLoadListener {
    fun onSucceed(ad: WPRewardVideoAd)
    fun onFailed(adPlacement: String, message: String)
}
