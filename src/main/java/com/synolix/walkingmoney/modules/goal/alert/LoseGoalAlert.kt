/*
 * Shows a full-screen alert whose close button counts down for about three seconds before it can
 * be used, plus an express ad when ads are enabled. onCreate sizes the window, wires the close
 * button and dismiss handling, starts the countdown and logs a page view. The timer's onFinish
 * enables the close button and lets the dialog be cancelled. The dismiss listener destroys any
 * loaded ad, runs the caller's dismiss callback and cancels the timer. The callbacks are read only
 * when their events fire, so they can be set any time before then.
 */
package com.synolix.walkingmoney.modules.goal.alert

import android.app.Activity
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.view.BaseAlert

class LoseGoalAlert(activity: Activity) : BaseAlert(activity) {

    private var listener: (() -> Unit)? = null

    private var dismissListener: (() -> Unit)? = null

    private var closelistener: (() -> Unit)? = null

    /**
     * Kept so the dismiss listener can destroy it; it stays null if ads are disabled or loading
     * fails.
     */
    private var expressAd: WPExpressAd? = null

    internal var activity: Activity = activity

    private companion object {
        const val EVENT_ID = "LoseGoalAlert"
    }

    fun setOnCoinDialogDismissListener(listener: () -> Unit) {
        this@LoseGoalAlert.dismissListener = listener
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        this@LoseGoalAlert.listener = listener
    }

    fun setCloseButtonListener(listener: () -> Unit) {
        this@LoseGoalAlert.closelistener = listener
    }


    /**
     * The timer is a property initialized at construction, so it already exists when onCreate
     * starts it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_lose_goal_success)

        // The ad loads at the same time as the dialog is set up; its callbacks fill the layout
        // later.
        if (WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        }

        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The width and height are first set to MATCH_PARENT, then overwritten below with the
        // default display's pixel size, which is the final window size.
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = attributes
        // The dialog cannot be cancelled until the timer's onFinish allows it.
        this.setCancelable(false)
        val windowManager = window?.windowManager
        val defaultDisplay = window?.windowManager?.defaultDisplay
        val displaySizeAttributes = window?.attributes
        displaySizeAttributes?.width = defaultDisplay!!.width
        displaySizeAttributes?.height = defaultDisplay!!.height
        window?.attributes = displaySizeAttributes

        findViewById<android.widget.Button>(R.id.closeButton).apply {
            setOnClickListener {
                // The caller's close callback runs before dismiss(), so it happens before the
                // dismiss listener's cleanup.
                closelistener?.let { it1 -> it1() }
                dismiss()
                if (WPAdConfig.isAdEnabled()) {
                    loadFullScreenVideoAd()
                }
            }
        }
        // The close button stays disabled until the countdown finishes
        findViewById<android.widget.Button>(R.id.closeButton).apply {
            isClickable = false
        }

        // Cancelling the timer here stops later ticks from writing to the close button after the
        // dialog has gone.
        setOnDismissListener {
            this.expressAd?.destroy()
            dismissListener?.let { it1 -> it1() }
            timer.cancel()
        }

        timer.start()
        AppAnalytics.logEvent(context, EVENT_ID, "PageViewed")
    }

    private fun loadExpressAd() {
        DebugLog.d(EVENT_ID, "开始加载广告")
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                // Stored before showing, so a dismissal after this point destroys the ad.
                expressAd = ad
                val adContainer = findViewById<FrameLayout>(R.id.adContainer)
                // Clears any earlier views so only this ad is shown in the slot.
                adContainer.removeAllViews()

                val container = findViewById<FrameLayout>(R.id.container)
                container.visibility = View.VISIBLE

                ad.show(findViewById<FrameLayout>(R.id.adContainer), object : WPExpressAdListener {
                    override fun onAdViewed() {
                        // Each ad event is logged under two event ids: the shared click-rate id
                        // and this alert's own id.
                        AppAnalytics.logEvent(activity, "GetCoinClickRate", "GoldFirstViewed")
                        AppAnalytics.logEvent(context, EVENT_ID, "AdViewed")
                    }

                    override fun onAdClicked() {
                        AppAnalytics.logEvent(activity, "GetCoinClickRate", "GoldFirstClicked")
                        AppAnalytics.logEvent(context, EVENT_ID, "AdClicked")
                    }

                    override fun onAdFailed(message: String) {
                        AppAnalytics.logEvent(context, EVENT_ID, "AdFailed")
                    }
                }, ownerActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {
                AppAnalytics.logEvent(context, EVENT_ID, "AdFailed")
            }
        }, ownerActivity)
    }

    /**
     * The timer runs 2999 ms with a 100 ms tick. The label is millis/1000+1, so 2999 shows 3, 1500
     * shows 2 and 400 shows 1. It never shows 0.
     */
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text = (millisUntilFinished / 1000 + 1).toString()
        }

        override fun onFinish() {
            // Clears the countdown number and sets the close drawable as the button's background
            // instead.
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.alert_close)
            this@LoseGoalAlert.setCancelable(true)
        }
    }

}
