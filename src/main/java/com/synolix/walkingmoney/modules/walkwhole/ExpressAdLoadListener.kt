/*
 * Receives the result of an express ad load for the earn fragment. If the fragment's ad container
 * no longer exists, the loaded ad is destroyed. Otherwise the ad is shown in that container, with
 * a listener that sends view, click and show-failure events to analytics under HomeAd. A failed
 * load is only logged.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.widget.FrameLayout
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.common.AppAnalytics

class ExpressAdLoadListener(private val fragment: EarnOneFragment) : WPExpressAdLoadListener {


    override fun onSucceed(ad: WPExpressAd) {
        // 注意广告数据加载已返回，但广告加载所在页面或者Fragment可能已经销毁，为避免不必要的资源消耗该cancel时应主动cancel。
        if (fragment.view?.findViewById<FrameLayout>(R.id.adContainer) == null) {
            ad.destroy()
            return
        }
        // Clearing the container first keeps a previously shown ad from staying beside the new
        // one.
        fragment.requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
        ad.show(
            fragment.requireView().findViewById<FrameLayout>(R.id.adContainer),
            object : WPExpressAdListener {
                override fun onAdViewed() {
                    AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdViewed")
                }

                override fun onAdClicked() {
                    AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdClicked")
                }

                override fun onAdFailed(message: String) {
                    AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdFailed_ShowFail")
                }
            }, fragment.activity
        )
    }

    /**
     * No fill only logs an analytics event; this listener makes no retry.
     */
    override fun onFailed(adPlacement: String, message: String) {
        AppAnalytics.logEvent(fragment.activity, "HomeAd", "AdFailed_NoFill")
    }

}
