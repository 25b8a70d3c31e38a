/*
 * Shows a dialog after a morning or evening check-in, with matching artwork and text, the number
 * of check-in days and, when ads are enabled, an express ad. The share button opens a
 * WXChooseAlert. Picking chat or timeline there passes alertTopLayout and the matching share type
 * constant to shareListener, then dismisses this dialog. The ad load callback keeps the ad in
 * expressAd, and the dismiss listener releases it. setShareListener must be called before the user
 * shares, because with a null listener a choice only closes the dialog.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.common.view.BaseAlert
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity
import kotlinx.android.synthetic.main.alert_share_wx.*

class ShareWXAlert(context: Context, private val pageType: Int, private val dayNum: Int):BaseAlert(context) {

    companion object {
        const val EVENT_ID = "ShareWXAlert"
        /**
         * These share types are handed to shareListener: chat for the chooser's WeChat button,
         * timeline for its friends button.
         */
        const val SHARE_TYPE_CHAT = 1001
        const val SHARE_TYPE_TIMELINE = 1002
    }

    private var expressAd: WPExpressAd? = null

    // Receives the view to share and one of the SHARE_TYPE constants, and is invoked before this
    // dialog dismisses itself.
    internal var shareListener: ((View, Int) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.alert_share_wx)


        // Any pageType other than the morning flag gets the evening artwork and texts, so every
        // value leaves the texts set.
        if (pageType == MorningEveningActivity.FLAG_MORNING_EVENING_MORNING) {
            alertBg.setImageResource(R.drawable.share_dialog_morning_top)
            tvUserDes.text = "恭喜您已完成早起打卡！"
            slogText.text = "人生最好的状态，是每天醒来面朝阳光，嘴角上扬~"
        } else {
            alertBg.setImageResource(R.drawable.ic_evening_share_bg)
            tvUserDes.text = "恭喜您已完成早睡打卡！"
            slogText.text = "生活总会给你另一个机会，这个机会叫明天"
        }

        totalCheckNum.text = dayNum.toString()

        // With ads disabled, no load is attempted and the ad area is hidden; with ads enabled, the
        // container keeps the layout's visibility.
        if (WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        } else {
            container.visibility = View.GONE
        }

        closeButton.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                dismiss()
            }
        })

        shareBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                WXChooseAlert(getContext()).apply {
                    setWechatButtonClickedListener {
                        // The listener runs before dismiss, so it gets alertTopLayout while this
                        // dialog is still showing.
                        shareListener?.invoke(this@ShareWXAlert.alertTopLayout, SHARE_TYPE_CHAT)
                        this@ShareWXAlert.dismiss()
                    }

                    setFirendsClickedListener {
                        shareListener?.invoke(this@ShareWXAlert.alertTopLayout, SHARE_TYPE_TIMELINE)
                        this@ShareWXAlert.dismiss()
                    }
                }.show()
            }
        })

        setOnDismissListener(object :DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {

                // Releases the ad the load callback kept.
                expressAd?.destroy()

            }

        })


    }

    public fun setShareListener(listener: (View, Int) -> Unit) {
        this.shareListener = listener
    }

    // Loads one ad and, on success, shows it in adContainer with listeners that do nothing; a
    // failed load leaves adContainer unchanged.
    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(expressAd: WPExpressAd) {
                this@ShareWXAlert.expressAd = expressAd
                // 展示广告
                this@ShareWXAlert.adContainer.removeAllViews()
                expressAd.show(this@ShareWXAlert.adContainer, object : WPExpressAdListener {
                    override fun onAdViewed() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdFailed(error: String) {
                    }
                }, this@ShareWXAlert.ownerActivity)
            }

            override fun onFailed(adPlacement: String, error: String) {
                // 加载失败
            }

        }, this@ShareWXAlert.ownerActivity)
    }
}
