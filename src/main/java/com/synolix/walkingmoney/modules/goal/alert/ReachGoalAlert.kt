/*
 * Shows a full-screen dialog that reports the coins earned, the total pool and the number of
 * people who qualified. The close button starts disabled while a countdown runs on it. onCreate
 * sets the layout and sizes the window. If ads are enabled, it also starts loading an express ad
 * into the ad container. It then starts the timer and logs a page view. When the timer finishes,
 * the button works and the dialog becomes cancelable. Dismissal destroys any loaded ad, runs the
 * caller's dismiss callback and stops the timer.
 */
package com.synolix.walkingmoney.modules.goal.alert

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.common.view.BaseAlert

class ReachGoalAlert(activity: Activity, val coins: Int, val totalCoins: Int, val totalPeople: Int) :
    BaseAlert(activity) {

    private companion object {
        /**
         * Used both as the analytics event id and as the debug log tag.
         */
        const val EVENT_ID = "GetCoinSuccessAlert"
    }

    /**
     * Kept for the ad click and view analytics, while the ad manager itself receives
     * ownerActivity.
     */
    private var activity: Activity = activity
    private var listener: (() -> Unit)? = null
    private var dismissListener: (() -> Unit)? = null
    /**
     * Runs on a close tap before dismiss(), so it fires ahead of dismissListener.
     */
    private var closelistener: (() -> Unit)? = null

    /**
     * Set only when an ad loads successfully, and otherwise stays null, so the destroy call on
     * dismiss does nothing.
     */
    private var expressAd: WPExpressAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_reach_goal_success)
        // The load success callback looks up views in the content view, so setContentView must
        // come before this call.
        if (com.synolix.walkingmoney.ad.WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        }


        window?.apply {
            setDimAmount(0.9f)
            setBackgroundDrawableResource(android.R.color.transparent)
            var lp = window?.attributes
            lp?.width = (ViewGroup.LayoutParams.MATCH_PARENT)
            lp?.height = (ViewGroup.LayoutParams.MATCH_PARENT)
            window?.attributes = lp
        }
        setCancelable(false)

        // Replaces the MATCH_PARENT size set above with the display's width and height in pixels.
        window?.windowManager
        val display = window?.windowManager?.defaultDisplay
        var lp = window?.attributes
        lp?.width = display?.width!!
        lp?.height = display?.height!!
        window?.attributes = lp

        findViewById<TextView>(R.id.getCoinTitle).text = "恭喜获得${coins}金币"
        findViewById<TextView>(R.id.reachGoalInfo).text =
            "总奖池：${totalCoins}金币   达标人数：${totalPeople}人"


        // A close tap runs the caller's callback, then dismiss() (which fires the dismiss
        // listener), then loads a full-screen video ad if ads are enabled.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            closelistener?.invoke()
            dismiss()

            if (com.synolix.walkingmoney.ad.WPAdConfig.isAdEnabled()) {
                loadFullScreenVideoAd()
            }
        }
        // The timer's onFinish turns clicking back on.
        findViewById<Button>(R.id.closeButton).isClickable = false
        // Cancelling the timer here stops onTick and onFinish from touching the button after the
        // dialog is gone.
        setOnDismissListener {
            expressAd?.destroy()
            dismissListener?.invoke()
            timer.cancel()
        }
        timer.start()
        com.synolix.walkingmoney.common.AppAnalytics.logEvent(
            context,
            EVENT_ID,
            "PageViewed"
        )
    }

    // Counts down on the close button, then makes it usable and the dialog cancelable
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            // Shows whole seconds rounded up: 2999 gives 2+1=3, 1500 gives 2, 50 gives 1. Starting
            // at 2999 rather than 3000 keeps the first tick at 3 instead of 4.
            findViewById<Button>(R.id.closeButton).text =
                (millisUntilFinished / 1000 + 1).toString()
        }

        // Clears the digits, makes the button clickable with the close icon, and lets back presses
        // cancel the dialog.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }
    }


    /**
     * Runs on every dismissal, whether from a close tap or a cancel after the countdown.
     */
    fun setOnCoinDialogDismissListener(listener: (() -> Unit)) {
        dismissListener = listener
    }


    fun setDoubleCoinButtonClickedListener(listener: (() -> Unit)) {
        this.listener = listener
    }


    private fun loadExpressAd() {
        com.synolix.walkingmoney.common.DebugLog.d(EVENT_ID, "开始加载广告")
        // On success, the callback empties the ad container, reveals the wrapping container, keeps
        // the ad for later destruction, and shows it. The show callbacks log views and clicks
        // under both GetCoinClickRate and EVENT_ID.
        val expressAdLoadListener = object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                expressAd = ad
                ad.show(findViewById(R.id.adContainer), object : WPExpressAdListener {
                    override fun onAdViewed() {
                        com.synolix.walkingmoney.common.AppAnalytics.logEvent(
                            activity,
                            "GetCoinClickRate",
                            "GoldFirstViewed"
                        )
                        com.synolix.walkingmoney.common.AppAnalytics.logEvent(
                            context, EVENT_ID,
                            "AdViewed"
                        )
                    }

                    override fun onAdClicked() {
                        com.synolix.walkingmoney.common.AppAnalytics.logEvent(
                            activity,
                            "GetCoinClickRate",
                            "GoldFirstClicked"
                        )
                        com.synolix.walkingmoney.common.AppAnalytics.logEvent(
                            context, EVENT_ID,
                            "AdClicked"
                        )
                    }

                    override fun onAdFailed(message: String) {
                        com.synolix.walkingmoney.common.AppAnalytics.logEvent(
                            context, EVENT_ID,
                            "AdFailed"
                        )
                    }
                }, ownerActivity)
            }

            // A failed load is logged with the same AdFailed event as a failed show.
            override fun onFailed(adPlacement: String, message: String) {
                com.synolix.walkingmoney.common.AppAnalytics.logEvent(
                    context, EVENT_ID,
                    "AdFailed"
                )
            }
        }
        com.synolix.walkingmoney.ad.express.WPExpressAdManager.loadAd(
            expressAdLoadListener,
            ownerActivity
        )
    }


    fun setCloseButtonListener(listener: (() -> Unit)) {
        closelistener = listener
    }
}
