package com.synolix.walkingmoney.ad.vender.hw

import android.app.Activity
import android.content.Context

import com.huawei.hms.ads.AdParam
import com.huawei.hms.ads.reward.RewardAd
import com.huawei.hms.ads.reward.RewardAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoader

import java.lang.ref.WeakReference

/**
 * Each adid is marked in loadingAdId from the request until one of the two load callbacks removes
 * it.
 */
class WPHWRewardVideoAdLoader(val context: Context, override val vender: String = WPHWAdConfig.VENDER) : WPRewardVideoAdLoader(context, vender) {

    /**
     * A null activity returns with no callback; the loaded ad shows only in the activity it was
     * loaded for (WPHWRewardVideoAd).
     */
    override fun loadAd(adid: String, listener: WPRewardVideoAdLoadListener, activity: Activity?) {
        if (activity == null) {
            return
        }

        // Only one load per adid runs at a time; a repeated request fails at once.
        if (loadingAdId.contains(adid)) {
            listener.onFailed(adid, "WPHWRewardVideoAdLoader $adid is loading ad")
            return
        }
        loadingAdId.add(adid)

        // The RewardAd is bound to this activity. The wrapped ad gets it only weakly, so holding
        // the ad does not keep the activity alive.
        val rewardAd = RewardAd(activity, adid)
        rewardAd.loadAd(AdParam.Builder().build(), object : RewardAdLoadListener() {
            override fun onRewardedLoaded() {
                loadingAdId.remove(adid)
                // loadedTime is taken when loading finishes, not when it was requested.
                listener.onSucceed(WPHWRewardVideoAd(adid, vender, System.currentTimeMillis(), rewardAd, WeakReference(activity)))
            }

            override fun onRewardAdFailedToLoad(errorCode: Int) {
                loadingAdId.remove(adid)
                // The SDK error code is passed on only inside the message text.
                listener.onFailed(adid, "WPHWRewardVideoAdLoader $adid onRewardAdFailedToLoad $errorCode")
            }
        })
    }
}
