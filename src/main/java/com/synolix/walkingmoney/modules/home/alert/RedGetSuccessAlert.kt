/*
 * Shows a full-screen dialog that announces a coin reward as a money amount, with an express ad
 * below it, and starts out non-cancelable. onCreate sizes the window, starts loading the ad and
 * starts a three-second countdown on the close button. When the countdown ends, the button gets
 * its close image and the dialog becomes cancelable. The ad load callback stores the ad in
 * expressAd. The dismiss listener set in onCreate destroys that ad, runs the caller's dismiss
 * callback and stops the countdown, so setOnCoinDialogDismissListener must be called before
 * dismissal for its callback to run.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.BaseAlert
import kotlinx.android.synthetic.main.alert_get_red_success.*

class RedGetSuccessAlert
constructor(activity: Activity,
            val coins: Int,
            private val adPlacement: String = "AD_PLACEMENT_EXPRESS"):
    BaseAlert(activity) {

    private companion object {
        /**
         * Every analytics event of this dialog is logged under this id, from the page view through
         * ad views, clicks and failures.
         */
        const val EVENT_ID = "GetCoinSuccessAlert"
    }


    private var activity: Activity = activity

    // Set only by a successful ad load and null until then, so the dismiss listener destroys
    // nothing when no ad arrived.
    private var expressAd: WPExpressAd? = null

    private var listener:  (() -> Unit)? = null

    // Runs from the dismiss listener after the ad is destroyed and before the countdown is
    // cancelled.
    private var dismissListener: (() -> Unit)? = null

    // Counts down just under three seconds in 100 ms steps; starting at 2999 instead of 3000 keeps
    // the first label at 3, since 3000 ms would show 4.
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onFinish() {
            // Clearing the digit lets the close drawable show alone, and the dialog becomes
            // cancelable only here, once the countdown has run out.
            closeButton.text = null
            closeButton.isClickable = true
            closeButton.setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds: 2999 ms shows 3, 1500 ms shows 2 and
            // 900 ms shows 1.
            closeButton.text = "${(millisUntilFinished / 1000) + 1}"
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_get_red_success)

        loadExpressAd()
        // The amount is coins divided by UserManager.rate, formatted to two decimals; for example,
        // 150 coins at a rate of 100 shows 1.50.
        this.tv_coins.text = "恭喜您\n获得" +
                            String.format("%.2f", (this.coins.toFloat() / UserManager.rate)) +
                            "元"

        val window = this.window
        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        // Back presses and outside touches cannot close the dialog until the countdown's onFinish
        // turns cancel back on.
        setCancelable(false)

        // Replaces the MATCH_PARENT size set above with the default display's width and height in
        // pixels; each falls back to 0 when the window or display is null.
        val windowManager = window?.getWindowManager()
        val display = windowManager?.getDefaultDisplay()
        val lps = getWindow()?.getAttributes()
        lps?.width = display?.width ?: 0
        lps?.height = display?.height ?: 0

        window?.attributes = lps

        closeButton.isClickable = false

        this.setOnDismissListener(object :DialogInterface.OnDismissListener{
            override fun onDismiss(di: DialogInterface) {
                expressAd?.destroy()
                dismissListener?.invoke()
                // Cancelling the timer stops onTick and onFinish from changing the close button
                // after the dialog is gone.
                timer.cancel()
            }
        })

        timer.start()

        AppAnalytics.logEvent(context, EVENT_ID, "PageViewed")


        closeButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        })
    }

    fun setOnCoinDialogDismissListener(listener: () -> Unit) {
        dismissListener = listener
    }

    public fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        this.listener = listener
    }

    private fun loadExpressAd() {
        DebugLog.d("GetCoinSuccessAlert", "开始加载广告")
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            // The loaded ad is a parameter that shadows the expressAd field; it is kept in the
            // field so the dismiss-time destroy releases it.
            override fun onSucceed(expressAd: WPExpressAd) {
                this@RedGetSuccessAlert.expressAd = expressAd
                // 展示广告
                this@RedGetSuccessAlert.adContainer.removeAllViews()
                // The ad wrapper is made visible only once an ad has loaded.
                this@RedGetSuccessAlert.container.visibility = View.VISIBLE
                expressAd.show(this@RedGetSuccessAlert.adContainer, object : WPExpressAdListener {
                    override fun onAdViewed() {
                        // Each view and each click is logged twice: once under GetCoinClickRate
                        // against the activity, and once under this dialog's event id.
                        AppAnalytics.logEvent(this@RedGetSuccessAlert.activity,"GetCoinClickRate","GoldFirstViewed")
                        AppAnalytics.logEvent(context, EVENT_ID, "AdViewed")
                    }

                    override fun onAdClicked() {
                        AppAnalytics.logEvent(this@RedGetSuccessAlert.activity,"GetCoinClickRate","GoldFirstClicked")
                        AppAnalytics.logEvent(context, EVENT_ID, "AdClicked")
                    }

                    override fun onAdFailed(error: String) {
                        AppAnalytics.logEvent(context, EVENT_ID, "AdFailed")
                    }
                }, this@RedGetSuccessAlert.ownerActivity)
            }

            // Only logs the failure and changes no view, so the ad wrapper keeps the visibility it
            // already had.
            override fun onFailed(adPlacement: String, error: String) {
                // 加载失败
                AppAnalytics.logEvent(context, EVENT_ID, "AdFailed")
            }

        }, this@RedGetSuccessAlert.ownerActivity)
    }
}
