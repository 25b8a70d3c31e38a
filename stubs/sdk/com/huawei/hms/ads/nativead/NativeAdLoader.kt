// Stand-in for the Huawei Ads SDK's native-ad loader (com.huawei.hms.ads.nativead.NativeAdLoader):
// a load answers on the main looper with a placeholder ad.
package com.huawei.hms.ads.nativead

import android.content.Context
import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.HwAdMain

class NativeAdLoader private constructor(private val listener: NativeAd.NativeAdLoadedListener?) {

    fun loadAd(param: AdParam) {
        HwAdMain.post {
            listener?.onNativeAdLoaded(NativeAd("广告", MediaContent(16f / 9f, 0xFFB0BEC5.toInt()), "华为广告", "查看详情"))
        }
    }

    class Builder(context: Context, adId: String) {
        private var listener: NativeAd.NativeAdLoadedListener? = null

        fun setNativeAdLoadedListener(listener: NativeAd.NativeAdLoadedListener): Builder {
            this.listener = listener
            return this
        }

        fun build(): NativeAdLoader = NativeAdLoader(listener)
    }
}
