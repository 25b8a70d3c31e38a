/*
 * Shows a full-screen dialog reporting the coins gained, with a close button locked behind a
 * three-second countdown. When ads are enabled and doubling is allowed, it also shows a pulsing
 * button that hands the coin count to a registered callback. When ads are enabled, onCreate starts
 * an express ad load, and the ad container is hidden if loading or display fails. The dismiss
 * listener cancels the pulse animator, destroys any loaded ad and stops the timer, so these live
 * only while the dialog is showing.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.view.BaseAlert
import kotlinx.android.synthetic.main.alert_check_in.*

class CheckInAlert(context: Context, private val incCoins: Int, private val doubleCoinsEnable: Int) :
    BaseAlert(context) {

    companion object {
        /**
         * Tag for every analytics event from this dialog, also passed to the double-coin callback.
         */
        const val EVENT_ID = "CheckInAlert"
    }

    // Receives incCoins and EVENT_ID; if it is null, a tap on the double-coin button only
    // dismisses the dialog and logs the event.
    private var listener: ((Int, String) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null

    // Kept so the dismiss listener can destroy it; it stays null when ads are disabled or loading
    // fails.
    private var expressAd: WPExpressAd? = null

    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null

    // Close button stays disabled for about three seconds and shows the remaining seconds
    private val timer = object : CountDownTimer(2999, 100) {
        // Ticks every 100 ms and rounds the seconds up: 2999 ms shows 3, 1500 shows 2, 50 shows 1.
        override fun onTick(millisUntilFinished: Long) {
            closeButton.text = (millisUntilFinished / 1000 + 1).toString()
        }

        // Replaces the countdown digits with the close icon and unlocks both the button and
        // cancel-by-back.
        override fun onFinish() {
            closeButton.text = null
            closeButton.isClickable = true
            closeButton.setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_check_in)

        if (WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        }

        window?.apply {
            setDimAmount(0.9f)
        }

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.MATCH_PARENT
            // The modified attributes are assigned back so the full-screen size takes effect.
            window!!.attributes = this
        }

        // For example, incCoins 50 gives "获得50金币".
        getMoney.text = "获得${incCoins.toString()}金币"

        closeButton.setOnClickListener {
            dismiss()
            closeListener?.invoke()
        }
        // Stays unclickable until the timer's onFinish runs.
        closeButton.isClickable = false

        if (WPAdConfig.isAdEnabled()) {
            // Any value other than 1 hides the button, just as disabled ads do.
            if (doubleCoinsEnable == 1) {
                doubleCoinButton.setOnClickListener {
                    dismiss()
                    listener?.invoke(incCoins, EVENT_ID)
                    AppAnalytics.logEvent(context, EVENT_ID, "DoubleCoinButtonClicked")
                }
                // Pulses from 1x to 1.1x and back, 800 ms each way, until it is cancelled on
                // dismiss.
                doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f)
                doubleCoinButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
                doubleCoinButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
                doubleCoinButtonScaleAnimator?.duration = 800
                doubleCoinButtonScaleAnimator?.addUpdateListener { animation ->
                    doubleCoinButton.scaleX = animation.animatedValue as Float
                    doubleCoinButton.scaleY = animation.animatedValue as Float
                }
                doubleCoinButtonScaleAnimator?.start()
            } else {
                doubleCoinButton.visibility = View.GONE
            }
        } else {
            doubleCoinButton.visibility = View.GONE
        }

        // Clean-up runs on every dismiss path, including the close and double-coin buttons.
        setOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            timer.cancel()
        }

        timer.start()

        AppAnalytics.logEvent(context, EVENT_ID, "PageViewed")
    }

    // Replaces any earlier listener; it must be set before the user taps for the callback to fire.
    fun setDoubleCoinButtonClickedListener(listener: (number: Int, eventID: String) -> Unit) {
        this.listener = listener
    }

    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                expressAd = ad
                // Clears earlier views so ad views are not stacked in the container.
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                container.visibility = View.VISIBLE
                ad.show(adContainer, object: WPExpressAdListener {
                    override fun onAdViewed() {
                        // The divider appears only once the ad has actually been viewed, not as
                        // soon as it loads.
                        divisionLine.visibility = View.VISIBLE
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdFailed(message: String) {
                        container.visibility = View.GONE
                    }
                }, ownerActivity)
            }

            // A failed load hides the whole container, so the dialog shows no empty ad space.
            override fun onFailed(adPlacement: String, message: String) {
                container.visibility = View.GONE
            }

        }, ownerActivity)
    }

}
