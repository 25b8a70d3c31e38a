/*
 * Wraps a loaded Huawei NativeAd and the container its loader inflated, so a host can attach it as
 * an express ad. show stores the host listener, fills the container's title, media, source and
 * call-to-action views from the ad, and adds the container to the host view. The class also acts
 * as a WPExpressAdListener, relaying viewed, clicked and failed events to the stored listener.
 * destroy releases the NativeAd.
 */
package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.huawei.hms.ads.nativead.MediaView
import com.huawei.hms.ads.nativead.NativeAd
import com.huawei.hms.ads.nativead.NativeView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener

import kotlin.TypeCastException

class WPHWExpressAd(adid: String, vender: String, loadedTime: Long, private val adContainer: ViewGroup, private val nativeAd: NativeAd) : WPExpressAd(adid, vender, loadedTime), WPExpressAdListener {

    private var listener: WPExpressAdListener? = null

    /**
     * Binds the ad into the inflated NativeView, then attaches it; events before show reach no
     * listener.
     */
    override fun show(container: ViewGroup, listener: WPExpressAdListener, activity: Activity?) {
        this.listener = listener
        // adContainer must be a NativeView at runtime; any other ViewGroup throws
        // ClassCastException here.
        initNativeAdView(nativeAd, adContainer as NativeView)
        // The same adContainer is added on every call, so while it is attached a second show makes
        // Android throw IllegalStateException for a child that already has a parent.
        container.addView(adContainer)
    }

    override fun onAdViewed() {
        listener?.onAdViewed()
    }

    override fun onAdClicked() {
        listener?.onAdClicked()
    }

    override fun onAdFailed(message: String) {
        listener?.onAdFailed(message)
    }

    /**
     * Registers child views by id on the NativeView, then fills them; missing title or media views
     * throw, while the source and call-to-action views must exist only when the ad has that text.
     */
    private fun initNativeAdView(nativeAd: NativeAd, nativeView: NativeView) {
        nativeView.titleView = nativeView.findViewById(R.id.ad_title)
        val mediaView = nativeView.findViewById<View>(R.id.ad_media)
        if (mediaView == null) {
            throw TypeCastException("null cannot be cast to non-null type com.huawei.hms.ads.nativead.MediaView")
        }
        // A view with id ad_media that is not a MediaView throws ClassCastException.
        nativeView.mediaView = mediaView as MediaView
        nativeView.adSourceView = nativeView.findViewById(R.id.ad_source)
        nativeView.callToActionView = nativeView.findViewById(R.id.ad_call_to_action)
        val titleView = nativeView.titleView
        if (titleView == null) {
            throw TypeCastException("null cannot be cast to non-null type android.widget.TextView")
        }
        (titleView as TextView).setText(nativeAd.title)
        nativeView.mediaView.setMediaContent(nativeAd.mediaContent)
        if (nativeAd.adSource != null) {
            val adSourceView = nativeView.adSourceView
            if (adSourceView == null) {
                throw TypeCastException("null cannot be cast to non-null type android.widget.TextView")
            }
            (adSourceView as TextView).setText(nativeAd.adSource)
        }

        // View.INVISIBLE, so a missing source keeps its space in the layout.
        nativeView.adSourceView.visibility = if (nativeAd.adSource != null) View.VISIBLE else View.INVISIBLE
        if (nativeAd.callToAction != null) {
            val callToActionView = nativeView.callToActionView
            if (callToActionView == null) {
                throw TypeCastException("null cannot be cast to non-null type android.widget.Button")
            }
            (callToActionView as Button).setText(nativeAd.callToAction)
        }

        // A missing call to action hides the button the same way, keeping its space.
        nativeView.callToActionView.visibility = if (nativeAd.callToAction == null) View.INVISIBLE else View.VISIBLE
        nativeView.setNativeAd(nativeAd)
    }

    override fun destroy() {
        // Releases only the SDK ad; adContainer stays in whatever parent show added it to.
        nativeAd.destroy()
    }
}
