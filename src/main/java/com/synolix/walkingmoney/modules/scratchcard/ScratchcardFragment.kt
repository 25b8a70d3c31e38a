/*
 * Runs a daily scratch-card screen: each resume loads the current card from the server, fills the
 * scratch view, eight prize icons and counters, and bounces the highlighted icons with looping
 * animators. When the user finishes scratching, the card's item is claimed through an encrypted
 * request, the local coin total is raised and a reward alert is shown. That alert can offer a
 * doubling, which goes through a rewarded video and then repeats the claim with the double flag
 * set. scratchcardResponse, isFinishGGK and isLoadVideoaded are the state shared by the network
 * callbacks, the scratch listener and onResume.
 */
package com.synolix.walkingmoney.modules.scratchcard

import android.animation.ValueAnimator
import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.withdraw.WithdrawActivity
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.ScratchcardRequest

import java.util.ArrayList

import kotlin.random.Random

import org.xxtea.XXTEA

class ScratchcardFragment : Fragment(), View.OnClickListener {

    companion object {
        private const val TAG = "ScratchcardFragment"

    }

    /**
     * Stays null until the first gglottery success and is replaced on every later success, so the
     * scratch listener and onResume always read the most recently loaded card.
     */
    private var scratchcardResponse : ScratchcardResponse? = null

    /**
     * Holds every animator started by startViewAnimator so that stopAllAnimator can cancel them
     * all before the views are rebuilt or the fragment is destroyed.
     */
    private val itemAnimators = ArrayList<ValueAnimator>()
    private val scratchcardRequest = NetworkManager.retrofit.create(ScratchcardRequest::class.java)

    //刮完后置为 false，下次 onResume 时播放激励视频
    private var isLoadVideoaded = true
    /**
     * Set only when the server answers gglottery with code 1230; once true, finishing a scratch
     * shows a toast instead of claiming coins.
     */
    private var isFinishGGK = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scratchcard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.btn_withdraw).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tv_times).setOnClickListener(this)

        // Fires when the user completes a scratch; clearing isLoadVideoaded here is what lets the
        // next onResume play a video if the card's display flag is 1.
        requireView().findViewById<GuaGuaKaView>(R.id.ggk).setListener { // 完成刮卡
            isLoadVideoaded = false
            // A null response means no card has loaded yet, so there is nothing to claim and the
            // same toast is shown as when the cards are used up.
            if(isFinishGGK || scratchcardResponse == null){
                Toast.makeText(context,"\u4eca\u5929\u7684\u522e\u5956\u6b21\u6570\u5df2\u7528\u5b8c\uff0c\u660e\u5929\u518d\u6765\u54e6",Toast.LENGTH_SHORT).show()
                return@setListener
            }

            try {
                // The first claim is sent with isdouble 0, and the card's own isdouble value
                // decides whether the alert may offer doubling. A NumberFormatException from that
                // conversion is caught, and in that case no claim is sent.
                fetchcoins(scratchcardResponse!!.lotteryitemid,scratchcardResponse!!.isdouble.toInt(),0,scratchcardResponse!!.coins)
            } catch (e: NumberFormatException) {
            }

        }
    }
    /**
     * Seven cover images; initViewData picks an index from 0..6, so that range must match this
     * list's size.
     */
    private var imageList = listOf(
        R.drawable.ggk_cover_01,
        R.drawable.ggk_cover_02,
        R.drawable.ggk_cover_03,
        R.drawable.ggk_cover_04,
        R.drawable.ggk_cover_05,
        R.drawable.ggk_cover_06,
        R.drawable.ggk_cover_07
    )
    /**
     * Fetches the current card; on success it parses the payload with Gson and redraws the screen,
     * and on error it shows the server message.
     */
    private fun gglottery() {
        scratchcardRequest.gglottery(UserManager.authorization).enqueue(
            object : CustomCallback("gglottery") {
                override fun onResponseSucceed(data: Any) {
                    scratchcardResponse = Gson().fromJson(data.toString(), ScratchcardResponse::class.java)
                    initViewData()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
                    // Code 1230 is treated as the point where no more cards are left: the cover
                    // overlay is shown and later scratches are blocked through isFinishGGK.
                    if (code == 1230) {
                        val fl = requireView().findViewById<FrameLayout>(R.id.fl_cover)
                        fl.visibility = View.VISIBLE
                        isFinishGGK = true
                    }
                }
            })
    }

    private fun initViewData() {
        // Needs at least eight entries in iconlist, because indexes 0 to 7 are read directly;
        // entries beyond the eighth are ignored by the when below.
        scratchcardResponse?.let { data ->
            //刮奖区域
            requireView().findViewById<GuaGuaKaView>(R.id.ggk).initData(
                data.maxcoins.toString(),
                imageList[(0..6).random()],
                getImageId(Iconlist(data.icon, 1))
            )
            // The count label is rebuilt from residuetimes on every load; at zero the cover layout
            // is also made visible.
            requireView().findViewById<TextView>(R.id.tv_times).text = "\u5269\u4f59${data.residuetimes}\u5f20\u514d\u8d39"
            if (data.residuetimes == 0) {
                // 没刮奖次数了
                requireView().findViewById<FrameLayout>(R.id.fl_cover).visibility = View.VISIBLE
            }
            // 图标初始化
            requireView().findViewById<ImageView>(R.id.iv_1).setImageResource(getImageId(data.iconlist[0]))
            requireView().findViewById<ImageView>(R.id.iv_2).setImageResource(getImageId(data.iconlist[1]))
            requireView().findViewById<ImageView>(R.id.iv_3).setImageResource(getImageId(data.iconlist[2]))
            requireView().findViewById<ImageView>(R.id.iv_4).setImageResource(getImageId(data.iconlist[3]))
            requireView().findViewById<ImageView>(R.id.iv_5).setImageResource(getImageId(data.iconlist[4]))
            requireView().findViewById<ImageView>(R.id.iv_6).setImageResource(getImageId(data.iconlist[5]))
            requireView().findViewById<ImageView>(R.id.iv_7).setImageResource(getImageId(data.iconlist[6]))
            requireView().findViewById<ImageView>(R.id.iv_8).setImageResource(getImageId(data.iconlist[7]))
            // 重制动画效果
            stopAllAnimator()
            // stopAllAnimator runs first, so the animators started below replace the earlier ones
            // instead of piling up on each onResume.
            data.iconlist.forEachIndexed { index, iconlist ->
                when (index) {
                    0 -> setItemView(iconlist, requireView().findViewById(R.id.fl_1), requireView().findViewById(R.id.iv_1))
                    1 -> setItemView(iconlist, requireView().findViewById(R.id.fl_2), requireView().findViewById(R.id.iv_2))
                    2 -> setItemView(iconlist, requireView().findViewById(R.id.fl_3), requireView().findViewById(R.id.iv_3))
                    3 -> setItemView(iconlist, requireView().findViewById(R.id.fl_4), requireView().findViewById(R.id.iv_4))
                    4 -> setItemView(iconlist, requireView().findViewById(R.id.fl_5), requireView().findViewById(R.id.iv_5))
                    5 -> setItemView(iconlist, requireView().findViewById(R.id.fl_6), requireView().findViewById(R.id.iv_6))
                    6 -> setItemView(iconlist, requireView().findViewById(R.id.fl_7), requireView().findViewById(R.id.iv_7))
                    7 -> setItemView(iconlist, requireView().findViewById(R.id.fl_8), requireView().findViewById(R.id.iv_8))
                }
            }
            // ll_9 bounces on every load, unlike the eight icons, which bounce only when selected.
            startViewAnimator(requireView().findViewById<LinearLayout>(R.id.ll_9))
            requireView().findViewById<TextView>(R.id.tv_item_coin).text = "${data.coins}\u91d1\u5e01"
        }
    }

    /**
     * A selected icon (selected == 1) gets the highlighted background and a bounce; any other
     * value gets the normal background and stays still.
     */
    private fun setItemView(icon: Iconlist, layout: FrameLayout, imageView: ImageView) {
        if (icon.selected == 1) {
            startViewAnimator(imageView)
            layout.setBackgroundResource(R.drawable.bg_rounded_scratchcard_item_selected)
        } else {
            layout.setBackgroundResource(R.drawable.bg_rounded_scratchcard_item_nomal)
        }
    }

    /**
     * Moves the view between 6 px and minus 16 dp, about 400 ms each way, forever. The random
     * start delay of 0 to 399 ms keeps the bouncing items out of step with each other.
     */
    private fun startViewAnimator(view: View){
        val valueAnimator =  ValueAnimator.ofFloat(6f ,-CommonUtils.dp2px(16f))
        valueAnimator.repeatCount = ValueAnimator.INFINITE
        valueAnimator.repeatMode = ValueAnimator.REVERSE
        valueAnimator.startDelay = Random.nextLong(400L)
        valueAnimator.duration = 400L
        valueAnimator.addUpdateListener { view.translationY = it.animatedValue as Float }
        valueAnimator.start()
        itemAnimators.add(valueAnimator)
    }

    /**
     * Cancelling here stops the update listeners, which capture views, from running after the
     * fragment is gone.
     */
    override fun onDestroy() {
        stopAllAnimator()
        super.onDestroy()
    }

    /**
     * Cancelled animators leave the list; new ones are appended.
     */
    private fun stopAllAnimator(){
        itemAnimators.forEach {
            it.cancel()
        }
        itemAnimators.clear()
    }

    /**
     * Refreshes the coin label from UserManager, may play a video left pending by a finished
     * scratch, and then always reloads the card.
     */
    override fun onResume() {
        super.onResume()
        requireView().findViewById<TextView>(R.id.tv_icon).text = UserManager.coins.toString() + "\u91d1\u5e01"
        scratchcardResponse?.let {
            // The flag is set back to true before loading, so one finished scratch leads to at
            // most one video; the empty callback means this video grants nothing.
            if (it.display == 1 && !isLoadVideoaded) {
                isLoadVideoaded = true
                loadVideoAd { }
            }
        }
        gglottery()
    }

    /**
     * Maps server icon codes 0 to 6 to drawables, and any selected value other than 0 picks the
     * highlighted variant. For example, icon 3 with selected 1 gives ggk_pic_05_selected; an
     * unknown code always gives plain ggk_pic_01.
     */
    private fun getImageId(icon: Iconlist): Int {
        return when (icon.icon) {
            0 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_02 else R.drawable.ggk_pic_02_selected
            }
            1 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_04 else R.drawable.ggk_pic_04_selected
            }
            2 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_07 else R.drawable.ggk_pic_07_selected
            }
            3 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_05 else R.drawable.ggk_pic_05_selected
            }
            4 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_03 else R.drawable.ggk_pic_03_selected
            }
            5 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_06 else R.drawable.ggk_pic_06_selected
            }
            6 -> {
                if (icon.selected == 0) R.drawable.ggk_pic_01 else R.drawable.ggk_pic_01_selected
            }
            else -> {
                R.drawable.ggk_pic_01
            }
        }
    }

    override fun onClick(v: View?) {
        // Only the withdraw button starts an action: it opens the withdraw screen as a single-top
        // intent and logs the click.
        if (v?.id == com.synolix.walkwhole.R.id.btn_withdraw) {
            startActivity(context?.let { SingleTopIntent(it, WithdrawActivity::class.java) })
            AppAnalytics.logEvent(context, TAG, "GetMoneyClicked")
        }
    }

    /**
     * enDouble 为 0 时不再提供双倍
     * isdouble -> 是否双倍
     */
    fun fetchcoins(lotteryitemid: Int, enDouble: Int, isdouble: Int, coins: Int) {
        // The request body is a query string with a Unix timestamp in seconds, encrypted with
        // XXTEA and Base64 encoded before it is sent with the user's authorization.
        var params = "lotteryitemid=$lotteryitemid&isdouble=$isdouble&timestamp=${System.currentTimeMillis() / 1000}"
        var encrypt = XXTEA.encryptToBase64String(params, "XXTEA_KEY_PLACEHOLDER").toString()
        scratchcardRequest.fetchcoins(UserManager.authorization, encrypt).enqueue(object : CustomCallback("fetchcoins") {
            override fun onResponseSucceed(data: Any) {
                // The local total is raised by the coins passed in, not by a value from the
                // server. For a 50-coin card, the first claim adds 50 and a doubled second claim
                // adds another 50, for 100 in all.
                UserManager.coins = UserManager.coins + coins
                showCheckinAlert(coins, enDouble) {
                    // The doubling claim passes enDouble 0, so its alert takes the no-double
                    // branch and cannot offer doubling again.
                    fetchcoins(lotteryitemid, 0, 1, coins)
                }
            }
        })
    }

    /**
     * 领取金币弹窗
     */
    fun showCheckinAlert(incCoins: Int, doubleEnable: Int, verifyListener: (() -> Unit)) {
        var doubleAlert: DoubleSuccessAlert? = null
        var getCoinAlert: GetCoinSuccessAlert? = null
        // When doubleEnable is 0, the double-success alert is shown only if ads are enabled;
        // otherwise no alert is shown at all.
        if (doubleEnable == 0) {
            if (WPAdConfig.isAdEnabled()) {
                doubleAlert = context?.let { DoubleSuccessAlert(it as Activity) }
                doubleAlert?.show()
            }
        } else {
            getCoinAlert = context?.let {
                // The host activity must be a BaseActivity, or the cast fails.
                GetCoinSuccessAlert(it as BaseActivity, incCoins, doubleEnable)
            }
            getCoinAlert?.ownerActivity = context as Activity
            // Doubling requires the rewarded video; verifyListener runs only after the video
            // reports a verified reward.
            getCoinAlert?.setDoubleCoinButtonClickedListener { loadVideoAd(verifyListener) }
            getCoinAlert?.show()
        }
    }

    /**
     * 激励视频广告流程
     */
    fun loadVideoAd(verifyListener: (() -> Unit)) {
        // With ads disabled, the reward callback runs at once, so the doubling claim goes through
        // without any video.
        if (!WPAdConfig.isAdEnabled()) {
            // 广告未开启时直接回调
            verifyListener.invoke()
            return
        }
        Logger.i("WMLog","loadVideoAd()")
        Toast.makeText(context,"\u52a0\u8f7d\u4e2d\uff0c\u8bf7\u7a0d\u7b49",Toast.LENGTH_LONG).show()
        AppAnalytics.logEvent(context, "RewardVideoAd", "AdChance")
        // 加载并显示
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                ad.show(object : WPRewardVideoAdListener {
                    // Only reward verification triggers the callback; a failed load or failed ad
                    // does nothing, so no reward is granted in those cases.
                    override fun onRewardVerify() {
                        verifyListener.invoke()
                    }
                    override fun onVideoComplete() {}
                    override fun onAdViewed() {}
                    override fun onAdClicked() {}
                    override fun onAdClose() {}
                    override fun onAdFailed(message: String) {}
                }, context as Activity)
            }

            override fun onFailed(adPlacement: String, message: String) {}
        }, context as Activity?)
    }
}
