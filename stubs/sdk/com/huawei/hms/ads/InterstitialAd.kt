// Stand-in for the Huawei Ads SDK's full-screen ad (com.huawei.hms.ads.InterstitialAd): a load
// answers on the main looper with a placeholder ad; show reports opened then closed.
package com.huawei.hms.ads

import android.content.Context

class InterstitialAd(context: Context?) {

    var adId: String? = null
    var adListener: AdListener? = null
    private var loaded = false

    fun loadAd(param: AdParam) {
        val id = adId
        HwAdMain.post {
            if (id.isNullOrEmpty()) {
                adListener?.onAdFailed(HwAdMain.ERROR_INVALID_REQUEST)
            } else {
                loaded = true
                adListener?.onAdLoaded()
            }
        }
    }

    /** Shows the loaded ad once; without a loaded ad nothing is shown. */
    fun show() {
        if (!loaded) return
        loaded = false
        // Closes at once; a real ad waits for the user.
        HwAdMain.post {
            adListener?.onAdOpened()
            adListener?.onAdClosed()
        }
    }
}
