/*
 * Wraps one loaded WinLib native ad. On show it fills the layout held in adContainer with the
 * AdInfo title, description, icon, ad-choice mark, image and button text. It then adds that layout
 * to the caller's container and registers it with WinLib. The loader forwards WinLib's showed,
 * clicked and error events to this object's listener methods, which pass them on to the listener
 * stored by show. Events that arrive before show are dropped because that listener is still null.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.pw.WinLib
import com.pw.us.AdInfo
import com.pw.us.Setting

class WPBJXExpressAd(
    adid: String,
    vender: String,
    loadedTime: Long,
    private val adContainer: ViewGroup,
    private val adInfo: AdInfo,
    private val setting: Setting
) : WPExpressAd(adid, vender, loadedTime), WPExpressAdListener {

    private var listener: WPExpressAdListener? = null

    override fun show(container: ViewGroup, listener: WPExpressAdListener, activity: Activity?) {
        this.listener = listener
        adContainer.findViewById<TextView>(R.id.native_title).text = adInfo.title
        adContainer.findViewById<TextView>(R.id.native_desc).text = adInfo.desc
        Glide.with(WPApplication.context).load(adInfo.iconUrl)
            .into(adContainer.findViewById<ImageView>(R.id.native_icon))
        //广告商标
        Glide.with(WPApplication.context).load(adInfo.adChoice)
            .into(adContainer.findViewById<ImageView>(R.id.adchoice_icon))
        //广告图片
        Glide.with(WPApplication.context).load(adInfo.imageUrl)
            .into(adContainer.findViewById<ImageView>(R.id.background))
        //触发按钮文本
        adContainer.findViewById<Button>(R.id.native_btn).text = adInfo.btnText
        //添加到广告容器中
        container.addView(adContainer)
        // Runs after addView, so when WinLib gets the Setting, its adViewGroup is already attached
        // to container; the loader set that adViewGroup to this same adContainer.
        WinLib.regView(activity, setting)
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

    override fun destroy() {
    }
}
