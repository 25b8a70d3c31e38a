// Stand-in for the Huawei Ads SDK's native ad (com.huawei.hms.ads.nativead.NativeAd): the
// placeholder ad's texts and media; only the members the app calls.
package com.huawei.hms.ads.nativead

class NativeAd internal constructor(
    val title: String,
    val mediaContent: MediaContent,
    val adSource: String?,
    val callToAction: String?
) {
    /** The placeholder holds no resources, so there is nothing to release. */
    fun destroy() {}

    interface NativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
