/*
 * Builds a full-screen reward dialog with a description, an amount text, an image, an optional
 * pulsing double-coin button and an express ad loaded into adContainer. The close button is locked
 * while a countdown of about three seconds shows the remaining seconds. After that the button
 * becomes clickable and the dialog becomes cancelable. The double-coin button dismisses the dialog
 * and passes imageResId and the event id to its listener. The close button dismisses the dialog,
 * runs the close listener and, when doubleCoinsEnable is 1, calls loadFullScreenVideoAd.
 * Dismissing the dialog stops the animator, destroys the ad and cancels the timer.
 */
package com.synolix.walkingmoney.common

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.view.BaseAlert

/**
 * imageResId is passed to setImageResource and also to the double-coin listener as step, so it must
 * be a drawable resource id.
 */
class CommonShowAlert(
    context: Context,
    private val imageResId : Int,
    private val doubleCoinsEnable: Int,
    private val desc: String,
    private val content: String,
    private val btnTxt: String,
    private val eventId : String
) : BaseAlert(context) {
    private var listener: ((step: Int,eventId: String) -> Unit)? = null
    private var closeListener : (() -> Unit)? = null
    private var expressAd: WPExpressAd? = null
    private var doubleCoinButtonScaleAnimator : ValueAnimator? = null
    private var EVENT_ID = "CommonShowAlert"

    /**
     * The timer runs 2999 ms in 100 ms ticks and shows millisUntilFinished/1000+1. For example,
     * 2999 shows 3, 1500 shows 2 and 400 shows 1, so the label counts 3, 2, 1.
     */
    private val timer = object : CountDownTimer(2999L, 100L) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text = (millisUntilFinished/1000+1).toString()
        }

        // Clears the digit and swaps in the close icon as the background, which unlocks the button
        // that was disabled in onCreate.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).setClickable(true)
            findViewById<Button>(R.id.closeButton).setBackgroundResource (R.drawable.alert_close)
            setCancelable(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_common_show)

        // The load starts right after setContentView, so the views that the success callback looks
        // up already exist.
        loadExpressAd()

        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The attributes are assigned back to the window, so the MATCH_PARENT size takes effect
        // and the dialog fills the screen.
        val layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes = layoutParams

        // Replaces the default event id before any analytics call, so every event logged here uses
        // the caller's id.
        EVENT_ID = eventId

        findViewById<TextView>(R.id.description).text = desc
        findViewById<TextView>(R.id.getMoney).text = content
        findViewById<Button>(R.id.doubleCoinButton).text = btnTxt
        findViewById<ImageView>(R.id.calendarImageView).setImageResource(imageResId)

        // The dialog is dismissed first, then the close callback runs, and only then the optional
        // video ad is requested.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            closeListener?.invoke()
            if (doubleCoinsEnable == 1) {
                loadFullScreenVideoAd()
            }
        }

        // The close button stays disabled until the timer's onFinish turns it back on.
        findViewById<Button>(R.id.closeButton).setClickable(false)

        // A blank label hides the button and skips creating the animator, so the animator stays
        // null and the dismiss handler's safe call has nothing to cancel.
        if (btnTxt.isNullOrBlank()) {
            findViewById<Button>(R.id.doubleCoinButton).visibility = View.GONE
        } else {
            findViewById<Button>(R.id.doubleCoinButton).visibility = View.VISIBLE
            findViewById<Button>(R.id.doubleCoinButton).setOnClickListener {
                dismiss()
                listener?.invoke(imageResId,EVENT_ID)

                //记录点击行为（双倍）
                AppAnalytics.logEvent(context,EVENT_ID,"DoubleCoinButtonClicked")
            }
            // The button scale moves from 1.0 to 1.1 and back every 800 ms in each direction, and
            // it repeats until the animator is cancelled on dismiss.
            doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
                repeatCount = ValueAnimator.INFINITE
                repeatMode = ValueAnimator.REVERSE
                duration = 800L
                addUpdateListener { animator ->
                    findViewById<Button>(R.id.doubleCoinButton).scaleX = animator.animatedValue as Float
                    findViewById<Button>(R.id.doubleCoinButton).scaleY = animator.animatedValue as Float
                }
            }
            doubleCoinButtonScaleAnimator?.start()
        }

        // Releases the animator, the ad and the timer together, whichever button closed the
        // dialog.
        setOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            timer.cancel()
        }
        // The timer is started only after the close button has been disabled, so no tick can run
        // before that.
        timer.start()

        //记录展示数量
        AppAnalytics.logEvent(context,EVENT_ID,"PageViewed")
    }

    fun setDoubleCoinButtonClickedListener(listener: (step: Int,eventId: String) -> Unit) {
        this.listener = listener
    }

    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {

            override fun onSucceed(ad: WPExpressAd) {
                // The ad is kept so that the dismiss listener can destroy it.
                expressAd = ad
                // Clears any earlier ad view before showing the new one in the now visible
                // container.
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE

                val adContainer = findViewById<FrameLayout>(R.id.adContainer)
                ad.show(adContainer, object : WPExpressAdListener {
                    override fun onAdFailed(message: String) {
                    }

                    // The divider appears only after the ad reports that it was viewed, not when
                    // it loads.
                    override fun onAdViewed() {
                        findViewById<View>(R.id.divisionLine).visibility = View.VISIBLE
                    }

                    override fun onAdClicked() {
                    }
                }, ownerActivity)
            }
            override fun onFailed(adPlacement: String, message: String) {
            }

        }, ownerActivity)

    }

}
