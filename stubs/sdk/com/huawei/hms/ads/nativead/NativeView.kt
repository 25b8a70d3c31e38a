// Stand-in for the Huawei Ads SDK's native-ad container (com.huawei.hms.ads.nativead.NativeView): a
// FrameLayout that holds the ad's views; after setNativeAd a tap on the call-to-action or media
// counts as a click on the ad.
package com.huawei.hms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout

class NativeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    lateinit var titleView: View
    lateinit var mediaView: MediaView
    lateinit var adSourceView: View
    lateinit var callToActionView: View

    fun setNativeAd(nativeAd: NativeAd) {
        // Only logs here; the real view reports clicks to the SDK.
        val click = OnClickListener { Log.i("NativeView", "ad clicked: ${nativeAd.title}") }
        if (::callToActionView.isInitialized) callToActionView.setOnClickListener(click)
        if (::mediaView.isInitialized) mediaView.setOnClickListener(click)
    }
}
