// Stand-in for the Huawei Ads SDK's native-ad loader (com.huawei.hms.ads.nativead.NativeAdLoader):
// a load answers on the main looper with a placeholder ad, or with a failure to the ad listener
// when the request names no ad id.
package com.huawei.hms.ads.nativead

import android.content.Context
import com.huawei.hms.ads.AdListener
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAdMain

class NativeAdLoader private constructor(
    private val adId: String,
    private val listener: NativeAd.NativeAdLoadedListener?,
    private val adListener: AdListener?
) {

    fun loadAd(param: AdParam) {
        HwAdMain.post {
            if (adId.isEmpty()) {
                adListener?.onAdFailed(HwAdMain.ERROR_INVALID_REQUEST)
            } else {
                // Always the same fixed ad; the real loader fetches one over the network.
                listener?.onNativeAdLoaded(NativeAd("广告", MediaContent(16f / 9f, 0xFFB0BEC5.toInt()), "华为广告", "查看详情"))
            }
        }
    }

    class Builder(context: Context, private val adId: String) {
        private var listener: NativeAd.NativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun setNativeAdLoadedListener(listener: NativeAd.NativeAdLoadedListener): Builder {
            this.listener = listener
            return this
        }

        fun setAdListener(adListener: AdListener): Builder {
            this.adListener = adListener
            return this
        }

        fun build(): NativeAdLoader = NativeAdLoader(adId, listener, adListener)
    }
}
