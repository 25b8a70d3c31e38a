/*
 * Dialog announcing the coins won from a slot-machine draw, with an optional pulsing double-coin
 * button and an express ad rendered into adContainer. onCreate starts the ad load, fills in the
 * title, decides whether the double-coin button shows, and starts a countdown that keeps the close
 * button unclickable until it finishes. Callers register the double-coin and close callbacks
 * through the two setters. Each callback is read only when its button is clicked, so it may be set
 * any time before that. The dismiss listener stops the animator, destroys any loaded ad and
 * cancels the timer.
 */
package com.synolix.walkingmoney.modules.tigermachine.alert

import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.view.BaseAlert
import kotlinx.android.synthetic.main.alert_tiger_draw.*

class TigerDrawAlert(context: Context, private val coin: Int, private val doubleCoinsEnable: Int) :
    BaseAlert(context) {

    companion object {
        const val LEVEL_0 = 0
        const val LEVEL_1 = 1
        const val LEVEL_2 = 2
        const val LEVEL_3 = 3

        const val EVENT_ID = "TigerCoinAlert"
    }

    // Run after dismiss when the double-coin button is clicked; when it is null, the click only
    // closes the dialog.
    private var listener: (() -> Unit)? = null
    private var dialogCloseListener: (() -> Unit)? = null
    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null
    private var expressAd: WPExpressAd? = null
    private var drawId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_tiger_draw)

        loadExpressAd()

        getCoinTitle.text = "恭喜获得${coin}金币"

        closeButton.setOnClickListener {
            dialogCloseListener?.invoke()
            dismiss()
        }

        // Must come after setOnClickListener, which makes the view clickable again; onFinish
        // restores clickability.
        closeButton.isClickable = false

        // The double-coin button shows only when ads are enabled and doubleCoinsEnable is exactly
        // 1. Any other value hides it with GONE, so it takes no layout space.
        if (WPAdConfig.isAdEnabled()) {
            if (doubleCoinsEnable == 1) {
                doubleCoinButton.setOnClickListener {
                    dismiss()
                    listener?.invoke()
                }

                // Scales from 1.0 to 1.1 over 800 ms and back again, endlessly, so each full pulse
                // takes 1.6 s; it stops only when the dismiss listener cancels it.
                doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f).apply {
                    repeatCount = ValueAnimator.INFINITE
                    repeatMode = ValueAnimator.REVERSE
                    duration = 800
                    addUpdateListener {
                        doubleCoinButton.scaleX = it.animatedValue as Float
                        doubleCoinButton.scaleY = it.animatedValue as Float
                    }
                }
                doubleCoinButtonScaleAnimator?.start()
            } else {
                doubleCoinButton.visibility = View.GONE
            }
        } else {
            doubleCoinButton.visibility = View.GONE
        }

        // Runs whichever way the dialog closes, whether by the close button, the double-coin
        // button or cancellation.
        setOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            timer.cancel()
        }

        timer.start()
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun setDialogCloseClickedListener(listener: () -> Unit) {
        this.dialogCloseListener = listener
    }


    // Only success does anything: the ad is kept so it can be destroyed on dismiss, and it is
    // shown in a cleared adContainer. Failures leave the container untouched.
    private fun loadExpressAd() {
        val adListener = object : WPExpressAdLoadListener{
            override fun onSucceed(ad: WPExpressAd) {
                expressAd = ad
                adContainer.removeAllViews()
                ad.show(adContainer, object : WPExpressAdListener{
                    override fun onAdViewed() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdFailed(message: String) {
                    }

                }, ownerActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {
            }

        }

        WPExpressAdManager.loadAd(adListener, ownerActivity)
    }

    // Shows a countdown on the close button, then lets the dialog be closed
    private val timer = object : CountDownTimer(2999, 100) {
        // Clears the countdown digit, re-enables the close button, swaps in the close icon and
        // lets the back key cancel the dialog.
        override fun onFinish() {
            closeButton.text = null
            closeButton.isClickable = true
            closeButton.setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            // Rounds the remaining time up to whole seconds, so 2999 ms shows 3, 1500 shows 2 and
            // 50 shows 1; the digit never reads 0.
            closeButton.text = (millisUntilFinished / 1000 + 1).toString()
        }
    }

}
