/*
 * Requests one Huawei native ad for a placement id and hands it to the listener as a WPHWExpressAd
 * bound to a freshly inflated layout_hw_native_ad container. The adid stays in loadingAdId from
 * the request until onNativeAdLoaded or onAdFailed, so overlapping requests for the same adid fail
 * at once. Success and failure arrive through two separate listeners set on one
 * NativeAdLoader.Builder.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup

import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeAdLoader
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader

import kotlin.TypeCastException

class WPHWExpressAdLoader(val context: Context, override val vender: String = WPHWAdConfig.VENDER) : WPExpressAdLoader(context, vender) {

    override fun loadAd(adid: String, listener: WPExpressAdLoadListener, activity: Activity?) {
        // A null activity returns with no callback and no loading mark.
        if (activity == null) {
            return
        }

        if (loadingAdId.contains(adid)) {
            listener.onFailed(adid, "WPBJXExpressAdLoader $adid is loading ad,Return!")
            return
        }
        loadingAdId.add(adid)

        // Inflated with the application context and no parent on each call, so every load gets its
        // own container for the ad to bind into.
        val view = View.inflate(WPApplication.context, R.layout.layout_hw_native_ad, null)
        val adContainer: ViewGroup
        adContainer = if (view != null) {
            view as ViewGroup
        } else {
            throw TypeCastException("null cannot be cast to non-null type android.view.ViewGroup")
        }

        // A failed load frees the adid and tells the listener, so later loads for it can run.
        val nativeAdLoaderListener: NativeAd.NativeAdLoadedListener = object : NativeAd.NativeAdLoadedListener {
            var expressAd: WPHWExpressAd? = null
            override fun onNativeAdLoaded(nativeAd: NativeAd) {
                loadingAdId.remove(adid)
                expressAd = WPHWExpressAd(adid, vender, System.currentTimeMillis(), adContainer, nativeAd)
                listener.onSucceed(expressAd!!)
            }

        }

        val builder: NativeAdLoader.Builder = NativeAdLoader.Builder(activity, adid)
        builder.setNativeAdLoadedListener(nativeAdLoaderListener)
        builder.setAdListener(object : AdListener() {
            override fun onAdFailed(errorCode: Int) {
                loadingAdId.remove(adid)
                listener.onFailed(adid, "WPHWExpressAdLoader $adid onAdFailed $errorCode")
            }
        })
        val adLoader: NativeAdLoader = builder.build()
        // Uses a default AdParam; the result comes back only through the two listeners set on the
        // builder.
        adLoader.loadAd(AdParam.Builder().build())
    }

}
