/*
 * Shows a full-screen dialog that announces the coins earned, plays the coin sound, and logs
 * analytics events for page views, button taps and ad results. In onCreate, a close button stays
 * locked behind a three-second countdown, and the dialog cannot be cancelled until the countdown
 * finishes. When ads are enabled, an express ad is loaded into the dialog. When doubleCoinsEnable
 * is also 1, a pulsing double-coin button is shown. The dismiss listener stops the animator, the
 * ad and the timer, then calls the caller's dismiss callback.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.view.BaseAlert

class GetCoinSuccessAlert(
    activity: BaseActivity,
    val coins: Int,
    private val doubleCoinsEnable: Int
) : BaseAlert(activity) {
    private var activity: BaseActivity = activity
    private var expressAd: WPExpressAd? = null
    private var listener: (() -> Unit)? = null
    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null

    private var dismissListener: (() -> Unit)? = null

    /**
     * Counts down 2999 ms in 100 ms ticks. The close button's label is the remaining whole seconds
     * plus one, so 2999 ms shows 3, 1500 ms shows 2 and 50 ms shows 1.
     */
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text =
                ((millisUntilFinished / 1000) + 1).toString()
        }

        // Swaps the countdown label for the close icon and makes the button tappable. Back-key and
        // outside-touch cancel are allowed only from this point.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(
                R.drawable.alert_close
            )
            setCancelable(true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_get_coin_success)
        // The ad load starts right after the layout is set, because its success callback looks up
        // views in that layout.
        if (WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        }
        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent);
        val params = window?.attributes;
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params

        // Until the timer's onFinish runs, the dialog can only be dismissed through its own
        // buttons.
        setCancelable(false)

        activity.playCoinSound()

        val mWindowManager = window?.getWindowManager()
        val display = window?.windowManager?.getDefaultDisplay()
        val attributes = window?.attributes
        // Replaces the MATCH_PARENT size set above with the display's width and height in pixels.
        attributes?.width = display!!.width
        attributes?.height = display!!.height
        window?.setAttributes(attributes)

        findViewById<TextView>(R.id.getCoinTitle).text = "恭喜获得${coins}金币"
        // Dismissal runs first, so the dismiss listener fires before the ads-enabled and
        // doubleCoinsEnable check.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            if (WPAdConfig.isAdEnabled() && doubleCoinsEnable == 1) {
                this.loadFullScreenVideoAd()
            }
        }
        // The countdown's onFinish turns clicks back on.
        findViewById<Button>(R.id.closeButton).isClickable = false

        // 有广告配置且允许双倍金币时才展示双倍金币按钮
        if (WPAdConfig.isAdEnabled()) {
            // The double-coin button appears only when ads are enabled and doubleCoinsEnable is
            // exactly 1. Any other value hides it.
            if (doubleCoinsEnable == 1) {
                findViewById<Button>(R.id.doubleCoinButton).visibility = View.VISIBLE
                findViewById<Button>(R.id.doubleCoinButton).setOnClickListener {
                    // The callback is read at click time, so setDoubleCoinButtonClickedListener
                    // only has to be called before the user taps.
                    dismiss()
                    listener?.invoke()
                    AppAnalytics.logEvent(
                        context,
                        EVENT_ID,
                        "DoubleCoinButtonClicked"
                    )
                }
                // Scales from 1.0 to 1.1 over 800 ms, then reverses with no repeat limit, so each
                // full pulse takes 1.6 s. It runs until the dismiss listener cancels it.
                doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
                doubleCoinButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
                doubleCoinButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
                doubleCoinButtonScaleAnimator?.duration = 800

                doubleCoinButtonScaleAnimator?.addUpdateListener { animator ->
                    findViewById<Button>(R.id.doubleCoinButton).scaleX = animator?.animatedValue as Float
                    findViewById<Button>(R.id.doubleCoinButton).scaleY = animator?.animatedValue as Float
                }
                doubleCoinButtonScaleAnimator?.start()
            } else {
                findViewById<Button>(R.id.doubleCoinButton).visibility = View.GONE
            }
        } else {
            findViewById<Button>(R.id.doubleCoinButton).visibility = View.GONE
        }

        // Cancelling the timer here stops onTick and onFinish from touching the button after the
        // dialog is gone.
        setOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            dismissListener?.invoke()
            timer.cancel()
        }
        timer.start()
        AppAnalytics.logEvent(
            context,
            EVENT_ID,
            "PageViewed"
        )
    }

    /**
     * The listener is stored and called inside the dialog's own dismiss listener, so it runs on
     * every dismissal, whichever button caused it.
     */
    fun setOnCoinDialogDismissListener(listener: () -> Unit){
        this.dismissListener = listener;
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit) {
        this.listener = listener
    }


    companion object {
        const val EVENT_ID = "GetCoinSuccessAlert"
    }

    /**
     * Both failure paths, a failed load or a failed display, log the same AdFailed event under
     * EVENT_ID.
     */
    private fun loadExpressAd() {
        DebugLog.d("GetCoinSuccessAlert", "开始加载广告")

        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                // The ad is kept so the dismiss listener can destroy it. If the load has not yet
                // succeeded when the dialog is dismissed, nothing is destroyed.
                expressAd = ad
                // The container is cleared before showing so the new ad view is its only child.
                // The wrapping container stays hidden unless a load succeeds.
                this@GetCoinSuccessAlert.findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                this@GetCoinSuccessAlert.findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE

                ad.show(
                    this@GetCoinSuccessAlert.findViewById<FrameLayout>(R.id.adContainer),
                    object : WPExpressAdListener {
                        override fun onAdViewed() {

                            // Each ad view is logged twice: once under the shared GetCoinClickRate
                            // event through the activity, and once under this dialog's EVENT_ID.
                            AppAnalytics.logEvent(this@GetCoinSuccessAlert.activity, "GetCoinClickRate", "GoldFirstViewed");

                            AppAnalytics.logEvent(
                                context,
                                EVENT_ID,
                                "AdViewed"
                            )
                        }

                        override fun onAdClicked() {

                            AppAnalytics.logEvent(this@GetCoinSuccessAlert.activity, "GetCoinClickRate", "GoldFirstClicked");

                            AppAnalytics.logEvent(
                                context,
                                EVENT_ID,
                                "AdClicked"
                            )
                        }

                        override fun onAdFailed(message: String) {
                            AppAnalytics.logEvent(
                                context,
                                EVENT_ID,
                                "AdFailed"
                            )
                        }
                    }, ownerActivity
                )

            }

            // The placement and message are not used. Only the AdFailed event is recorded.
            override fun onFailed(adPlacement: String, message: String) {
                AppAnalytics.logEvent(
                    context,
                    EVENT_ID,
                    "AdFailed"
                )
            }
        }, ownerActivity)
    }
}
