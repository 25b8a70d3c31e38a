/*
 * Shows a dialog with the number of chances won, and may load an express ad into it, while keeping
 * the close button locked for about three seconds. onCreate sets the layout, starts the ad load if
 * ads are enabled, sizes the window to the display and starts the timer. The timer shows a
 * countdown on the close button, and when it finishes it turns the button into a close icon and
 * lets the dialog be cancelled. Dismissing the dialog destroys any loaded ad and cancels the
 * timer.
 */
package com.synolix.walkingmoney.modules.tigermachine.alert

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.view.BaseAlert

class TigerGetChanceAlert(context: Context, private val chanceCount: Int) : BaseAlert(context) {

    private companion object {
        const val EVENT_ID = "TigerChanceAlert"
    }

    private var expressAd: WPExpressAd? = null

    /**
     * With a 2999 ms span and 100 ms ticks, onTick shows (millis / 1000) + 1, so 2999 shows 3,
     * 1500 shows 2 and 500 shows 1.
     */
    private val timer = object : CountDownTimer(2999, 100) {
        // The button becomes clickable and the dialog cancelable only here, so the user cannot
        // close it until the countdown ends.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text = "${(millisUntilFinished / 1000) + 1}"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_tiger_get_chance)
        if (WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        }
        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        setCancelable(false)
        window?.windowManager
        // The display width and height replace the MATCH_PARENT values set just above, and each
        // falls back to 0 if there is no window.
        val display = window?.windowManager?.defaultDisplay
        val p = window?.attributes
        p?.width = display?.width ?: 0
        p?.height = display?.height ?: 0
        window?.attributes = p
        findViewById<TextView>(R.id.chanceCountTv).text = chanceCount.toString()
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        // setOnClickListener makes a view clickable, so this must come after it or the button
        // would start out enabled.
        findViewById<Button>(R.id.closeButton).isClickable = false

        // Cancelling here stops onFinish from changing the button after the dialog has closed.
        setOnDismissListener {
            expressAd?.destroy()
            timer.cancel()
        }
        timer.start()
    }

    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onFailed(adPlacement: String, message: String) {
            }

            override fun onSucceed(ad: WPExpressAd) {
                // The ad is kept so that the dismiss listener can destroy it.
                expressAd = ad
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                ad.show(findViewById<FrameLayout>(R.id.adContainer),
                        object : WPExpressAdListener {
                            override fun onAdClicked() {
                            }

                            override fun onAdFailed(message: String) {
                            }

                            override fun onAdViewed() {
                            }

                        }
                        , ownerActivity)
            }
        }, ownerActivity)
    }
}
