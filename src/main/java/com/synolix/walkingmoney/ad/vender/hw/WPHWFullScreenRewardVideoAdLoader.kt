/*
 * Loads Huawei InterstitialAd instances by placement id and reports them as
 * WPHWFullScreenRewardVideoAd objects. Each pending ad sits in ads, keyed by adid, until
 * onAdLoaded or onAdFailed removes it. Meanwhile loadingAdPlacement blocks a second request for
 * the same adid.
 */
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
     * Keeps each pending InterstitialAd reachable until its load callback removes it.
     */
    private val ads = LinkedHashMap<String, InterstitialAd>()

    override fun loadAd(adid: String, listener: WPFullScreenVideoAdLoadListener, activity: Activity?) {
        if (loadingAdPlacement.contains(adid)) {
            listener.onFailed(adid, "WPFullScreenRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdPlacement.add(adid)

        // Unlike the other loaders, a null activity does not stop the load: the loader's context
        // is used instead.
        val ad = InterstitialAd(activity ?: context)
        ad.adId = adid
        ad.adListener = object : AdListener() {
            private var videoAD: WPHWFullScreenRewardVideoAd? = null

            override fun onAdClicked() {
            }

            override fun onAdClosed() {
            }

            // Failure frees the adid and drops the ad, so later loads for it can run.
            override fun onAdFailed(errorCode: Int) {
                loadingAdPlacement.remove(adid)
                ads.remove(adid)
                listener.onFailed(adid, "$adid onAdFailed $errorCode")
            }

            override fun onAdLoaded() {
                loadingAdPlacement.remove(adid)
                // If the entry is already gone, the load is reported as a failure instead of
                // handing an ad on.
                val video = ads.remove(adid)
                if (video == null) {
                    listener.onFailed(adid, "$adid ad == null")
                } else {
                    videoAD = WPHWFullScreenRewardVideoAd(adid, vender, System.currentTimeMillis(), video)
                    listener.onSucceed(videoAD!!)
                }
            }

        }
        // Stored before loadAd so onAdLoaded finds the entry even if the SDK calls back at once.
        ads[adid] = ad
        ad.loadAd(AdParam.Builder().build())
    }

    private companion object {
        const val TAG = "WPFullScreenRewardVideoAdLoader"
    }
}
