/*
 * Shows a full-screen, non-cancelable dialog with a server-supplied message, an update button, a
 * cancel link and an express ad that loads into its container. The close button starts unclickable
 * and shows a countdown driven by a CountDownTimer; when the timer finishes, it becomes a
 * clickable close icon and the dialog becomes cancelable. Callers register the update and close
 * callbacks through the two setters before the dialog is shown. All cleanup, destroying the ad and
 * cancelling the timer, runs in the dismiss listener, so every exit path releases both.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.view.BaseAlert

class MUpDateDialogFragment(context: Context, private val state: Int, private val message: String) : BaseAlert(context) {
    /**
     * Set only when the ad load succeeds; stays null on failure, so the dismiss listener's destroy
     * call is skipped.
     */
    private var expressAd: WPExpressAd? = null

    //倒计时3秒，每100毫秒刷新一次
    private val timer = object : CountDownTimer(2999, 100) {
        // The label rounds the remaining time up to whole seconds: at 2999 ms it shows 3, at 1999
        // ms it shows 2 and at 950 ms it shows 1.
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text = (millisUntilFinished / 1000 + 1).toString()
        }
        // Clears the countdown digits and swaps in the close drawable, unlocking both the button
        // and back or outside-tap cancellation.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.alert_close)
            this@MUpDateDialogFragment.setCancelable(true)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update_menu)
        // Cancelation stays off until the timer's onFinish re-enables it, so the countdown cannot
        // be skipped.
        setCancelable(false)
        // Must follow setContentView, because the load callback looks up the ad views in the
        // inflated layout.
        loadExpressAd()
        window?.setDimAmount(0.9f);
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params: WindowManager.LayoutParams? = window?.getAttributes()
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.setAttributes(params)
        // Dismisses first, then notifies; the dismiss listener cleans up the ad and timer.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            closeListener?.invoke()
        }
        // Set after the click listener, because setOnClickListener makes a view clickable again.
        findViewById<Button>(R.id.closeButton).isClickable=false
        // Turns literal backslash-n pairs in the supplied text into real line breaks, so "a\\nb"
        // displays as two lines.
        val message = message.replace("\\n", "\n")
        findViewById<TextView>(R.id.tv_update_dialog_message).setText(message)
        findViewById<Button>(R.id.bt_update_dialog_sure).setOnClickListener {
            updateListener?.invoke()
            // With state 2 the dialog stays up: the button is disabled, greyed and relabelled, and
            // cancel is hidden; any other state just dismisses.
            if (2 == state) {
                findViewById<Button>(R.id.bt_update_dialog_sure).isEnabled = false
                findViewById<Button>(R.id.bt_update_dialog_sure).setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white_30
                    )
                )
                findViewById<TextView>(R.id.bt_update_dialog_cancel).visibility = View.GONE
                findViewById<Button>(R.id.bt_update_dialog_sure).text = "正在下载..."
            } else {
                dismiss()
            }
        }
        // Unlike the close button, this notifies the caller before dismissing.
        findViewById<TextView>(R.id.bt_update_dialog_cancel).setOnClickListener {
            closeListener?.invoke()
            dismiss()
        }
        setOnDismissListener {
            expressAd?.destroy()
            timer.cancel()
        }
        // Started last, once the close button and the dismiss listener are in place.
        timer.start()
    }

    private var updateListener: (() -> Unit)? = null
    fun setUpdateClickedListener(listener: () -> Unit) {
        this.updateListener = listener
    }

    private var closeListener: (() -> Unit)? = null
    fun setCancelClickedListener(listener: () -> Unit) {
        this.closeListener = listener
    }

    /**
     * The result arrives through a callback; on success the ad container's old views are cleared,
     * the outer container is made visible and the ad is shown there with the owner activity.
     * Failure, view, error and click events are ignored.
     */
    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object: WPExpressAdLoadListener{
            override fun onSucceed(ad: WPExpressAd) {
                expressAd = ad
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                ad.show(findViewById<FrameLayout>(R.id.adContainer), object : WPExpressAdListener {
                    override fun onAdViewed() {

                    }

                    override fun onAdFailed(message: String) {

                    }

                    override fun onAdClicked() {

                    }
                },ownerActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {}
        },ownerActivity)
    }
}
