package com.synolix.walkingmoney.common.view

import android.app.Dialog
import android.content.Context
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager

/**
 * Base of the app's dialogs.
 */
open class BaseAlert(context: Context) : Dialog(context) {

    /**
     * Loads a full-screen video through WPFullScreenVideoAdManager and shows it over the dialog's
     * owner activity. The dialogs call it after dismiss(), so only ownerActivity is used, never the
     * dialog's views.
     */
    fun loadFullScreenVideoAd() {
        // ownerActivity is passed through as is; it holds an activity only when it has been set on
        // the dialog, as CommonChooseAlert does in init.
        WPFullScreenVideoAdManager.loadAd(object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                // Every playback event is accepted without action; no reward, state or view
                // depends on how the video ends.
                ad.show(object : WPFullScreenVideoAdListener {
                    override fun onVideoComplete() {
                    }

                    override fun onSkippedVideo() {
                    }

                    override fun onAdFailed(message: String) {
                    }

                    override fun onAdViewed() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdClose() {
                    }
                }, ownerActivity)
            }

            // A load failure is dropped without a message.
            override fun onFailed(adid: String, message: String) {
            }
        }, ownerActivity)
    }
}
