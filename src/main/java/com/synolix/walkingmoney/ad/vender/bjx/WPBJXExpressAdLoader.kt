/*
 * Requests one WinLib native ad per call and, on success, hands the load listener a WPBJXExpressAd
 * built around a freshly inflated check-in layout. The loader's loadingAdId collection rejects a
 * second request for an adid while one is pending. The id is removed again in both onLoaded and
 * onError. The anonymous IAdListener keeps the ad it built, so later showed and clicked events
 * from WinLib reach that ad.
 */
package com.synolix.walkingmoney.ad.vender.bjx

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoader
import com.pw.WinLib
import com.pw.us.AdInfo
import com.pw.us.IAdListener
import com.pw.us.Setting

class WPBJXExpressAdLoader(
    val context: Context,
    override val vender: String = WPBJXAdConfig.VENDER
) : WPExpressAdLoader(context, vender) {

    override fun loadAd(
        adid: String,
        listener: WPExpressAdLoadListener,
        activity: Activity?
    ) {
        // Without an activity no request is made, and neither listener callback fires.
        if (activity == null) {
            return
        }

        // A duplicate adid fails at once with a message, and the pending request's entry is left
        // in place.
        if (loadingAdId.contains(adid)) {
            listener.onFailed(
                adid,
                "WPBJXExpressAdLoader ${adid} is loading ad,Return!"
            )
            return
        }
        loadingAdId.add(adid)

        //加载“签到”布局
        val adContainer =
            View.inflate(
                WPApplication.context,
                R.layout.layout_bjx_native_ad_check_in,
                null
            ) as ViewGroup
        //创建信息流广告对象

        val setting = Setting(activity, 1, adid, object : IAdListener {
            // Null until onLoaded, so view and click events that arrive earlier are ignored.
            private var loadedAd: WPBJXExpressAd? = null
            override fun onLoaded(adInfo: AdInfo, setting: Setting) {
                loadingAdId.remove(adid)

                loadedAd = WPBJXExpressAd(
                    adid,
                    vender,
                    System.currentTimeMillis(),
                    adContainer,
                    adInfo,
                    setting
                )
                listener.onSucceed(loadedAd!!)
            }

            override fun onError(msg: String?) {
                loadingAdId.remove(adid)
                loadedAd?.onAdFailed(msg ?: "")
                listener.onFailed(adid, "WPBJXExpressAdLoader ${adid} onError")
            }

            override fun onDownloadStarted() {
            }

            override fun onDownloadFinished(msg: String?) {
            }

            override fun onInstalled() {
            }

            override fun onShowed() {
                loadedAd?.onAdViewed()
            }

            override fun onClicked() {
                loadedAd?.onAdClicked()
            }
        })
        // The same inflated group goes to WinLib here and to the ad object in onLoaded, so show
        // fills and attaches the very group WinLib was handed.
        setting.adViewGroup = adContainer
        WinLib.load(activity, setting)
    }
}
