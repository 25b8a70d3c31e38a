/*
 * Outcome of one splash load: the ad itself, or the failed placement with a message.
 */
package com.synolix.walkingmoney.ad.splash

interface WPSplashAdLoadListener {
    fun onSucceed(ad: WPSplashAd)
    fun onFailed(adPlacement: String, message: String)
}
