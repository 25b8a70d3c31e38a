// Stand-in for the Huawei Ads SDK's ad listener (com.huawei.hms.ads.AdListener): callbacks an
// InterstitialAd reports to; each does nothing until overridden.
package com.huawei.hms.ads

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdFailed(errorCode: Int) {}
    open fun onAdOpened() {}
    open fun onAdClicked() {}
    open fun onAdClosed() {}
}
