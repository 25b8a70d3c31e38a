package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.content.Context

import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.InterstitialAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoader

class WPHWFullScreenRewardVideoAdLoader(val context: Context, override val vender: String = WPHWAdConfig.VENDER) : WPFullScreenVideoAdLoader(context, vender) {

    /**
     * Holds each pending InterstitialAd by adid until onAdLoaded takes it out.
     */
    private val ads = LinkedHashMap<String, InterstitialAd>()

    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "WPFullScreenRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdPlacement.add(adid)

        // Unlike the other loaders, a null activity is passed on instead of returning early.
        val ad = InterstitialAd(activity)
        ad.adId = adid
        ad.adListener = object : AdListener() {
            private var videoAD: WPHWFullScreenRewardVideoAd? = null

            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            // Failure leaves the adid in loadingAdPlacement and the ad in ads, so later loads for
            // it fail at once.
            override fun onAdFailed(p0: Int) {
            }

            override fun onAdLoaded() {
                loadingAdPlacement.remove(adid)
                // Taking the ad out of the map keeps it from being handed out twice.
                val video = ads.remove(adid)
                if (video == null) {
                    listener.onFailed(adid, "$adid ad == null")
                } else {
                    videoAD = WPHWFullScreenRewardVideoAd(adid, vender, System.currentTimeMillis(), video)
                    listener.onSucceed(videoAD!!)
                }
            }

        }
        // Stored before loadAd so onAdLoaded finds it even if the callback comes back at once.
        ads[adid] = ad
        ad.loadAd(AdParam.Builder().build())
    }

    private companion object {
        const val TAG = "WPFullScreenRewardVideoAdLoader"
    }
}
