/*
 * Shows a full-screen dialog that announces a sign-in reward, hosts an optional express ad and
 * holds back its close button for about three seconds. onCreate builds the text from bigtype, name
 * and mold, wires the buttons and starts the countdown timer. The timer's onFinish enables the
 * close button. Every dismissal runs the same cleanup, which cancels the timer and destroys any
 * loaded ad. The close and confirm buttons then call whichever callback the caller set beforehand
 * through the two setters.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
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

class ShoujiRewardAlert(
    context: Context,
    private val bigtype: Int,
    private val name: String,
    private val mold: Int
) : BaseAlert(context) {

    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null
    /**
     * Set only when an ad loads, so that the dismiss cleanup can destroy it.
     */
    private var expressAd: WPExpressAd? = null
    private var closeListener: (() -> Unit)? = null
    private var videoSignListener: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_shouji_reward)
        // The request starts before the window setup below; its success callback looks up views,
        // which exist once setContentView has run.
        loadExpressAd()
        // A transparent window background plus a match-parent size lets the layout cover the whole
        // screen over a heavy 0.9 dim.
        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp

        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            closeListener?.invoke()
        }

        // setOnClickListener makes a view clickable, so this must come after it to disable the
        // button until the timer's onFinish runs.
        findViewById<Button>(R.id.closeButton).isClickable = false

        // Type 1 shows the greeting prefix plus name, and type 2 adds a currency suffix and swaps
        // the image; other values keep the layout defaults.
        when (bigtype) {
            1 -> {
                findViewById<TextView>(R.id.description).apply {
                    text = "恭喜获得" + name
                }
            }
            2 -> {
                findViewById<TextView>(R.id.description).apply {
                    text = "恭喜获得" + name + "元"
                }
                findViewById<ImageView>(R.id.calendarImageView).apply {
                    setImageResource(R.drawable.ic_get_xianjinhongbao)
                }
            }
        }

        // This runs after the bigtype branch, so for mold 1 the raw name replaces any description
        // set above, and the confirm button appears.
        if(mold==1){
            findViewById<TextView>(R.id.description).apply {
                text = name
            }
            findViewById<Button>(R.id.confirmButton).apply {
                visibility = View.VISIBLE
            }
        }
        findViewById<Button>(R.id.confirmButton).setOnClickListener {
            dismiss()
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            timer.cancel()
            videoSignListener?.invoke()
        }
        // Runs on every dismiss path, including both button handlers, so the timer and ad are
        // released however the dialog closes.
        setOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            timer.cancel()
        }
        timer.start()
    }

    /**
     * Property initializers run at construction, so the timer exists before onCreate starts it. It
     * ticks every 100 ms for 2999 ms, and the label shows whole seconds rounded up: 2999 gives 3,
     * 1500 gives 2 and 400 gives 1.
     */
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text = "${(millisUntilFinished / 1000 + 1)}"
        }

        // After the countdown the digits are cleared, the close icon is drawn, the button accepts
        // clicks and back or outside taps can cancel the dialog.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }
    }

    fun setOnCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setOnVideoSignListener(listener: () -> Unit) {
        videoSignListener = listener
    }

    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                expressAd = ad
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                // The outer container is shown only once an ad has loaded.
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                ad.show(
                    findViewById<FrameLayout>(R.id.adContainer),
                    object : WPExpressAdListener {

                        override fun onAdFailed(message: String) {

                        }

                        override fun onAdViewed() {
                            // The dividing line appears only after the ad has actually been
                            // viewed, not when it merely loads.
                            findViewById<View>(R.id.divisionLine).visibility = View.VISIBLE
                        }

                        override fun onAdClicked() {

                        }
                    },
                    ownerActivity
                )

            }

            override fun onFailed(adPlacement: String, message: String) {
            }
        }, ownerActivity)
    }
}
