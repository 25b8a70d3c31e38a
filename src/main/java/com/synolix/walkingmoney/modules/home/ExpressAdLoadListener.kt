/*
 * Takes the result of loading the home screen's express ad and shows a loaded ad inside the
 * fragment's adContainer, reporting each stage as a HomeAd analytics event. Load failures and
 * display failures get separate labels, so no-fill cases can be told apart from ads that loaded
 * but failed to show.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.FrameLayout
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.common.AppAnalytics

/**
 * 信息流广告展示广告回调
 */
class ExpressAdLoadListener(private val fragment: HomeFragment) : WPExpressAdLoadListener {
    override fun onSucceed(ad: WPExpressAd) {
        // The fragment's view may be gone by the time the ad arrives; the ad is destroyed then.
        if (fragment.view?.findViewById<FrameLayout?>(R.id.adContainer) == null) {
            ad.destroy()
            return
        }
        // Clearing the container first keeps an earlier ad from staying in it beside the new one.
        fragment.requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
        ad.show(fragment.requireView().findViewById<FrameLayout>(R.id.adContainer), object : WPExpressAdListener {
            override fun onAdViewed() {
                AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdViewed")
            }

            override fun onAdClicked() {
                AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdClicked")
            }

            override fun onAdFailed(message: String) {
                AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdFailed_ShowFail")
            }
        }, fragment.activity)
    }

    override fun onFailed(adPlacement: String, message: String) {
        AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdFailed_NoFill")
    }
}
