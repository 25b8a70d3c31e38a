/*
 * A full-screen, non-cancelable dialog that confirms a registration for a step challenge. It
 * titles the registration from day and type. A feed ad is requested when the dialog is created. On
 * a successful load the ad is kept and placed into adContainer, and it is destroyed when the
 * dialog is dismissed. Both the confirm button and the close icon only dismiss.
 */
package com.synolix.walkingmoney.modules.goal.alert

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.view.BaseAlert
import com.synolix.walkingmoney.modules.goal.ReachGoalActivity

class CompetitionApplySuccessAlert(context: Context, val day: String, val type:Int,val startTime :Long,val endTime:Long,val lotteryTime:String) : BaseAlert(context) {

    private var listener: (() -> Unit)? = null
    private var expressAd: WPExpressAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_competition_apply_success)
        // The load is started right after setContentView because the success callback looks up
        // views in this layout.
        loadExpressAd()
        window?.setDimAmount(0.9f)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val lp = window?.attributes
        // Stretching the window attributes to MATCH_PARENT makes the transparent dialog cover the
        // whole screen behind the 0.9 dim.
        lp?.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = lp
        setCancelable(false)

        // Only TYPE_3000 and TYPE_8000 set the description; for any other type the text in the
        // layout is left as it is.
        when(type){
            ReachGoalActivity.TYPE_3000->{
                findViewById<TextView>(R.id.apply_success_desc).text = "${day}期3000步达标赛"
            }
            ReachGoalActivity.TYPE_8000->{
                findViewById<TextView>(R.id.apply_success_desc).text = "${day}期8000步达标赛"
            }
        }

        findViewById<TextView>(R.id.successEnsureBtn).setOnClickListener {
            dismiss()
        }
        findViewById<ImageView>(R.id.closeImageView).setOnClickListener {
            dismiss()
        }
        // Releases the ad held in expressAd when the dialog closes by either button; if no ad
        // loaded, nothing happens.
        setOnDismissListener { expressAd?.destroy() }
    }

    /**
     * 加载信息流广告
     */
    private fun loadExpressAd(){
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                // The ad is kept so that the dismiss listener can destroy it.
                expressAd = ad
                // 加载广告成功，展示广告
                findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                // The ad container is made visible only once an ad has loaded.
                findViewById<FrameLayout>(R.id.container).visibility = View.VISIBLE
                ad.show(findViewById<FrameLayout>(R.id.adContainer),object : WPExpressAdListener{
                    override fun onAdViewed() {
                        // The divider appears only after the ad reports that it was viewed, not
                        // just when it loads.
                        findViewById<View>(R.id.divisionLine).visibility = View.VISIBLE
                    }

                    override fun onAdClicked() {

                    }

                    override fun onAdFailed(message: String) {

                    }

                },ownerActivity)
            }
            // On a load failure nothing changes, and the dialog stays as it is without an ad.
            override fun onFailed(adPlacement: String, message: String) {
            }
        },ownerActivity)
    }




}
