/*
 * Callbacks while a splash ad is shown: viewed, clicked, and dismissed with a reason and a
 * message.
 */
package com.synolix.walkingmoney.ad.splash

interface WPSplashAdListener {
    fun onAdViewed()
    fun onAdClicked()
    fun onAdDismissed(dismissedType: DismissedType, message: String)

    enum class DismissedType {
        SKIP, TIME_OVER, ERROR, OTHER
    }
}
