/*
 * Shows a full-screen reward dialog that announces the coins earned. The close button stays locked
 * behind a three-second countdown. When ads are enabled and doubleCoinsEnable is 1, it also shows
 * a pulsing double-coin button. onCreate sets up the window and views, starts the countdown timer
 * and, if ads are enabled, loads an express ad into the dialog. The caller should register the
 * double-coin callback before the dialog is shown. The dismiss listener stops the animator,
 * destroys the ad and cancels the timer.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.animation.ValueAnimator
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.WindowManager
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

//随机领金币成功弹窗
class GetRandomCoinSuccessAlert(
    private var activity: BaseActivity, coins: Int, doubleCoinsEnable: Int, adPlacement: String) :
    BaseAlert(activity) {
    private companion object {
        const val EVENT_ID = "GetRandomCoinSuccessAlert"
    }

    val coins = coins
    /**
     * Set by setDoubleCoinButtonClickedListener and invoked after dismiss when the double-coin
     * button is tapped; while null, a tap only dismisses and logs.
     */
    private var listener: (() -> Unit)? = null
    private var wallOpenListener: (() -> Unit)? = null
    private val doubleCoinsEnable = doubleCoinsEnable
    private val adPlacement = adPlacement
    /**
     * Kept so the dismiss listener can destroy the loaded ad; it stays null when ads are disabled
     * or loading fails.
     */
    private var expressAd: WPExpressAd? = null
    private var doubleCoinButtonScaleAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_get_coin_success)

        if(WPAdConfig.isAdEnabled()){
            loadExpressAd()
        }

        if (window != null) {
            window!!.setDimAmount(0.9f)
        }
        if (window != null) {
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
        }

         // Both dimensions are set to MATCH_PARENT so the dim layer and layout cover the whole
         // screen, then the attributes are assigned back so the window applies them.
         val lp = window?.attributes
         if (lp != null) {
             lp.width = WindowManager.LayoutParams.MATCH_PARENT
         }
         if (lp != null) {
             lp.height = WindowManager.LayoutParams.MATCH_PARENT
         }
        if (window != null) {
             window!!.attributes = lp
         }

        // Back press and outside touches cannot dismiss the dialog until the countdown's onFinish
        // enables cancelling again.
        setCancelable(false)
        activity.playCoinSound()

        findViewById<TextView>(R.id.getCoinTitle).text = "恭喜获得" + coins + "金币";
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
            // Closing also starts a full-screen video ad, but only when ads are enabled and
            // doubling was offered.
            if(WPAdConfig.isAdEnabled() && doubleCoinsEnable == 1)
            {
               loadFullScreenVideoAd()
            }
        }
        // setOnClickListener makes a view clickable, so this line must come after it to keep the
        // close button locked until the timer finishes.
        findViewById<Button>(R.id.closeButton).isClickable = false

        if(WPAdConfig.isAdEnabled())
        {
            if(doubleCoinsEnable == 1)
            {
                findViewById<Button>(R.id.doubleCoinButton).visibility = View.VISIBLE

                findViewById<Button>(R.id.doubleCoinButton).setOnClickListener {
                    dismiss()
                    listener?.invoke()
                    AppAnalytics.logEvent(context, GetRandomCoinSuccessAlert.EVENT_ID, "DoubleCoinButtonClicked");
                }

                // Pulses the button between 100% and 110% scale, taking 800 ms each way and
                // reversing endlessly until the dismiss listener cancels it.
                doubleCoinButtonScaleAnimator = ValueAnimator.ofFloat(1.0f, 1.1f)
                doubleCoinButtonScaleAnimator?.repeatCount = ValueAnimator.INFINITE
                doubleCoinButtonScaleAnimator?.repeatMode = ValueAnimator.REVERSE
                doubleCoinButtonScaleAnimator?.duration = 800
                doubleCoinButtonScaleAnimator?.addUpdateListener { animator ->
                    findViewById<Button>(R.id.doubleCoinButton).scaleX = animator.animatedValue as Float
                    findViewById<Button>(R.id.doubleCoinButton).scaleY = animator.animatedValue as Float
                }
                doubleCoinButtonScaleAnimator?.start()
            }
            else{
                findViewById<Button>(R.id.doubleCoinButton).visibility = View.GONE
            }
        }
        else{
            findViewById<Button>(R.id.doubleCoinButton).visibility = View.GONE
        }

        // This cleanup runs on every dismissal, including the button handlers, which dismiss
        // before they run their callbacks.
        setOnDismissListener {
            doubleCoinButtonScaleAnimator?.cancel()
            expressAd?.destroy()
            timer.cancel()
        }
        timer.start()
        AppAnalytics.logEvent(context, GetRandomCoinSuccessAlert.EVENT_ID, "PageViewed");
    }

    fun setDoubleCoinButtonClickedListener(listener: () -> Unit){
        this.listener = listener
    }

    fun setOnWallOpenListener(listener: () -> Unit){
        this.wallOpenListener = listener
    }

    /**
     * The timer is created when the object is constructed, so it already exists when onCreate
     * starts it. Over 2999 ms with 100 ms ticks, the label shows the remaining seconds rounded up:
     * at 2999 ms it shows 2+1 = 3, at 1500 ms it shows 2, at 500 ms it shows 1.
     */
    private val timer = object : CountDownTimer(2999, 100) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.closeButton).text = (millisUntilFinished / 1000 + 1).toString()
        }

        // Replaces the countdown digits with the close icon and unlocks both tapping and
        // cancelling.
        override fun onFinish() {
            findViewById<Button>(R.id.closeButton).text = null
            findViewById<Button>(R.id.closeButton).isClickable = true
            findViewById<Button>(R.id.closeButton).setBackgroundResource(R.drawable.alert_close)
            setCancelable(true)
        }
    }

    private fun loadExpressAd(){
        DebugLog.d(GetRandomCoinSuccessAlert.EVENT_ID, "开始加载广告")
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener{
            override fun onSucceed(ad: WPExpressAd) {
                // Stored before showing so that a later dismiss destroys it; any old views in the
                // ad container are cleared and the outer container is made visible.
                expressAd = ad
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                ad?.show(findViewById<FrameLayout>(R.id.adContainer), object: WPExpressAdListener{
                    override fun onAdViewed() {
                        AppAnalytics.logEvent(activity, "GetCoinClickRate", "GoldFirstViewed")
                        AppAnalytics.logEvent(context, GetRandomCoinSuccessAlert.EVENT_ID, "AdViewed");
                    }

                    override fun onAdClicked() {
                        AppAnalytics.logEvent(activity, "GetCoinClickRate", "GoldFirstClicked")
                        AppAnalytics.logEvent(context, GetRandomCoinSuccessAlert.EVENT_ID,"AdClicked");
                    }

                    override fun onAdFailed(message: String) {
                        AppAnalytics.logEvent(context, GetRandomCoinSuccessAlert.EVENT_ID,"AdFailed");
                    }
                },ownerActivity)
            }

            // A failed load is only logged, and the outer container is never made visible by this
            // code.
            override fun onFailed(adPlacement: String, message: String) {
                AppAnalytics.logEvent(context, GetRandomCoinSuccessAlert.EVENT_ID,"AdFailed");
            }
        }, ownerActivity)
    }
}
