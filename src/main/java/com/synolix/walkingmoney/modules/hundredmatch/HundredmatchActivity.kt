/*
 * Runs the daily cash prize draw screen. On creation it loads a banner ad, requests the current
 * round from the server and fills the texts, the countdown and two lists from the reply. Each
 * reward action goes through loadRewardVideoAd with one of the companion flags: entering the draw,
 * claiming a ticket, or claiming last round's compensation coins. When ads are enabled the
 * matching request runs only after the video's reward is verified; otherwise it runs at once. The
 * past-result reply is stored in pastresult, which the compensation claim later reads, so that
 * claim does nothing until that reply has arrived.
 */
package com.synolix.walkingmoney.modules.hundredmatch

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.CommonShowAlert
import com.synolix.walkingmoney.common.DateUtils
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.TimeSecondCountTimer
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.goal.RaceRulesActivity
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.SignedCallback

import kotlinx.android.synthetic.main.activity_hundredmatch.*

import org.json.JSONObject
import org.xxtea.XXTEA

class HundredmatchActivity : BaseActivity() {
    /**
     * Countdown to the draw. Each initData call cancels the old timer before creating a new one,
     * so only the latest round's timer keeps updating tv_count_down.
     */
    private var timer: TimeSecondCountTimer? = null
    private var hundredmatchUserAdapter: HundredmatchUserAdapter? = null
    private var hundredmatchCardAdapter: HundredmatchCardAdapter? = null
    /**
     * Pulse animation on the join button. It is kept in a field so that a successful entry and
     * onDestroy can stop it.
     */
    private var enrolScaleAnimator: ValueAnimator? = null
    private val hundredmatchRequest: HundredmatchRequest =
        NetworkManager.getRetrofit().create(HundredmatchRequest::class.java)
    /**
     * Local ticket count, seeded from the server in initData. Each successful recvcard adds one to
     * it instead of reloading the round.
     */
    private var cardsnum: Int = 0
    /**
     * Last round's result. It stays null until the pastresult reply is parsed, and fetchpastcoins
     * reads it.
     */
    private var pastresult: PastresultResponse.Pastresult? = null

    companion object {
        /**
         * These flags tell loadRewardVideoAd which request to run once the reward is granted; any
         * other value runs nothing.
         */
        const val FLAG_SIGN_UP = 0
        const val FLAG_RECEIVE_CARD = 1
        const val FLAG_RECEIVE_REWARDS = 2
        /**
         * Analytics event id used only for the banner ad; the reward video logs under its own
         * fixed label.
         */
        const val EVENT_ID = "HundredmatchAd"

        fun startActivity(context: Context) {
            val intent = Intent(context, HundredmatchActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Rules text passed unchanged to RaceRulesActivity when the rules icon is tapped.
     */
    private val racerules = "一、奖品规则：\n" +
            "1、中奖奖品为100元现金大奖，每天一期活动，持\n" +
            "续举行。\n" +
            "2、中奖奖品会在结束后立即发放到账户，用户可以\n" +
            "点击往期结果查看是否中奖。\n" +
            "二、活动规则：\n" +
            "1、点击“免费参加”观看完整视频就算参加活动成\n" +
            "功，整点时段将不定期发放免费奖券，同样可以通过\n" +
            "观看完整视频获得，拥有的奖券越多，中奖概率越\n" +
            "大。\n" +
            "2、到开奖时间时，将按照规则产生中奖号码，中奖\n" +
            "信息将于中奖结果页面公布，中奖用户可获得当期中\n" +
            "奖奖品。\n\n" +
            "3、每轮福利同一用户\n" +
            "多可获得1份中奖奖品，若当\n" +
            "期福利抽取的多个中奖号码经核实属于同一用户则仅\n" +
            "算作一次中奖，多余奖品自动取消。同一设备号、ID\n" +
            "均视为同一用户\n\n" +
            "4、中奖奖品会在结束后立即发放到账户，用户可以\n" +
            "点击往期结果查看是否中奖。\n" +
            "5、通过技术手段以及程序Bug等非法手段获得奖\n" +
            "券，一经发现，永久取消福利资格。\n\n" +
            "本活动与苹果公司无关。"

    /**
     * The ad load and the round request start before the click listeners are set. Both are
     * asynchronous, so their callbacks fill the views later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hundredmatch)
        loadExpressAd()
        hundredmatchinfo()
        backBtn.setOnClickListener {
            finish()
        }
        iv_rules.setOnClickListener {
            RaceRulesActivity.startActivity(this, racerules)
        }
        iv_pastresult.setOnClickListener {
            pastresult()
        }
        iv_freejoin.setOnClickListener {
            loadRewardVideoAd(HundredmatchActivity.FLAG_SIGN_UP)
        }
        initTitleText()
    }

    /**
     * Builds five entries, each with "1****" followed by four random digits from 0 to 9 (for
     * example 1****0372). Setting isSelected gives the TextView the selected state that a marquee
     * needs in order to scroll.
     */
    private fun initTitleText() {
        val stringBuilder = StringBuilder()
        for (i in 0..4) {
            stringBuilder.append("  用户：1****")
            for (j in 0..3) {
                stringBuilder.append((0..9).random())
            }
            stringBuilder.append("中奖1万金币  ")
        }
        toolbarTitle.text = stringBuilder.toString()
        toolbarTitle.isSelected = true
    }

    /**
     * Sends the compensation claim for the stored past result. If pastresult is still null the run
     * block is skipped and no request is made.
     */
    fun fetchpastcoins() {
        pastresult?.run {
            val timestamp = System.currentTimeMillis() / 1000
            val str = "id=$id&isdouble=$isdouble&timestamp=$timestamp"
            // The plain query holds the id, the isdouble flag and the current time in seconds. It
            // is XXTEA-encrypted to a Base64 string and sent as the single params value.
            val params = XXTEA.encryptToBase64String(str, "YOUR_XXTEA_KEY")
            hundredmatchRequest.fetchpastcoinsSign(UserManager.getAuthorization(), params.toString())
                .enqueue(object : SignedCallback("fetchpastcoins") {
                    override fun onResponseSucceed(data: Any) {
                        showToast(this@HundredmatchActivity, "补偿金币领取成功")
                    }
                })
        }
    }

    /**
     * Fetches last round's result, parses the reply into the pastresult field, and then shows the
     * result dialog from that field.
     */
    private fun pastresult() {
        hundredmatchRequest.pastresult(UserManager.getAuthorization())
            .enqueue(object : CustomCallback("") {
                override fun onResponseSucceed(data: Any) {
                    pastresult = Gson().fromJson(
                        (data as? JSONObject).toString(),
                        PastresultResponse.Pastresult::class.java
                    )
                    showPastresult()
                }
            })
    }

    /**
     * Checks the ad flag first: with ads disabled it only shows a toast and opens no dialog. A
     * status of "1" fills in the coin text and the button title. A status of "0" shows a toast and
     * returns before any dialog is built.
     */
    private fun showPastresult() {
        if (!isFinishing) {
            if (!WPAdConfig.isAdEnabled()) {
                showToast(this, "上期未参加")
                return
            }
            var desc = ""
            var title = ""
            pastresult?.run {
                if (status == "1") {
                    desc = "系统额外奖励${coins}金币"
                    title = "立即领取"
                } else if (status == "0") {
                    showToast(this@HundredmatchActivity, "上期未参加")
                    return
                }
                // Any status other than "1" or "0" still reaches here, with desc and title left
                // empty.
                val commonShowAlert = CommonShowAlert(this@HundredmatchActivity, R.drawable.fail_expression_bg, isdouble, "很遗憾${periods}期未中奖", desc, title, "hundredmatch")
                commonShowAlert.ownerActivity = this@HundredmatchActivity
                // The dialog's double-coin button starts the reward video with
                // FLAG_RECEIVE_REWARDS, which ends in fetchpastcoins.
                commonShowAlert.setDoubleCoinButtonClickedListener { _, _ ->
                    loadRewardVideoAd(FLAG_RECEIVE_REWARDS)
                }
                commonShowAlert.show()
            }
        }
    }

    /**
     * Claims one ticket. On success it refreshes the card adapter's status and raises the local
     * count, so the label changes without a new round request.
     */
    fun recvcard() {
        hundredmatchRequest.recvcard(UserManager.getAuthorization())
            .enqueue(object : CustomCallback("recvcard") {
                override fun onResponseSucceed(data: Any) {
                    showToast(this@HundredmatchActivity, "奖券领取成功")
                    hundredmatchCardAdapter?.refreshStatus()
                    cardsnum++
                    tv_cardsnum.text = "${cardsnum}张奖券"
                }
            })
    }

    /**
     * Enters the current round. On success the join button shows its joined image, is disabled and
     * stops pulsing, which matches the state initData sets when enrolstatus is "1".
     */
    fun enrolhundredmatch() {
        hundredmatchRequest.enrolhundredmatch(UserManager.getAuthorization())
            .enqueue(object : CustomCallback("enrolhundredmatch") {
                override fun onResponseSucceed(data: Any) {
                    showToast(this@HundredmatchActivity, "报名成功")
                    iv_freejoin.setImageResource(R.drawable.ic_hundredmatch_joined_btn)
                    iv_freejoin.isEnabled = false
                    enrolScaleAnimator?.cancel()
                }
            })
    }

    /**
     * Loads the current round and parses the reply's string form with Gson into a Hundredmatch
     * before handing it to initData.
     */
    private fun hundredmatchinfo() {
        hundredmatchRequest.hundredmatchinfo(UserManager.getAuthorization())
            .enqueue(object : CustomCallback("hundredmatchinfo") {
                override fun onResponseSucceed(data: Any) {
                    println("hundredmatchinfo-->${data.toString()}")
                    val hundredmatchResponse = Gson().fromJson<HundredmatchResponse.Hundredmatch>(
                        data.toString(),
                        HundredmatchResponse.Hundredmatch::class.java
                    )
                    initData(hundredmatchResponse)
                }
            })
    }

    /**
     * Fills every round view from one reply and rebuilds both adapters each time it runs. A null
     * reply leaves the screen unchanged.
     */
    private fun initData(hundredmatch: HundredmatchResponse.Hundredmatch?) {
        hundredmatch?.let {
            tv_periods.text = "第${hundredmatch.periods}期现金大奖赛进行中"
            tv_totalprize.text = "${hundredmatch.totalprize} "
            tv_distrinum.text = "数量：${hundredmatch.distrinum}"
            // lotterydatetime is in seconds, so it is multiplied by 1000 to get milliseconds
            // before formatting.
            tv_lotterydatetime.text = "开奖时间：${
                DateUtils.getFormatDateTime(
                    hundredmatch.lotterydatetime * 1000,
                    "yyyy.MM.dd HH:mm"
                )
            }"
            // A missing attendinfo shows 0 participants.
            tv_usernum.text = "已有${hundredmatch.attendinfo?.usernum ?: 0}人参加"
            timer?.cancel()

            // Milliseconds left until the draw. For example, a draw 3600 seconds away gives
            // 3,600,000, and the timer updates every 100 ms with the given prefix.
            val millisUntilLottery = hundredmatch.lotterydatetime * 1000 - System.currentTimeMillis()
            timer = TimeSecondCountTimer(millisUntilLottery, 100, tv_count_down, "倒计时：")
            timer?.start()

            val hundredCards = hundredmatch.cards
            hundredmatchCardAdapter = HundredmatchCardAdapter(hundredCards)
            hundredmatchCardAdapter?.setOnItemClickListener(object : HundredmatchCardAdapter.ItemClickListener {
                override fun getCard() {
                    loadRewardVideoAd(FLAG_RECEIVE_CARD)
                }

            })
            // Tickets are laid out in a grid of three columns. A card's claim callback starts the
            // reward video with FLAG_RECEIVE_CARD.
            cardsRecyclerView.layoutManager = GridLayoutManager(this, 3)
            cardsRecyclerView.adapter = hundredmatchCardAdapter

            tv_name.text = hundredmatch.myinfo.username
            cardsnum = hundredmatch.myinfo.cardsnum
            tv_cardsnum.text = "${cardsnum}张奖券"

            // A blank or null avatar URL falls back to the default head image. Otherwise Glide
            // loads the avatar circle-cropped and cached on disk.
            if (!hundredmatch.myinfo.imgurl.isNullOrBlank()) {
                Glide.with(this)
                    .load(hundredmatch.myinfo.imgurl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.ic_default_head)
                    .apply(RequestOptions.bitmapTransform(CircleCrop()))
                    .into(iv_head)
            } else {
                iv_head.setImageResource(R.drawable.ic_default_head)
            }

            // A missing attendinfo gives an empty list, so the participant row still gets an
            // adapter.
            val users = hundredmatch.attendinfo?.users ?: arrayListOf<HundredmatchResponse.User>()
            hundredmatchUserAdapter = HundredmatchUserAdapter(this, users)
            attenduserRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            attenduserRecyclerView.adapter = hundredmatchUserAdapter
            // Only "1" counts as already entered. Any other value keeps the button enabled and
            // starts the pulse.
            if (hundredmatch.enrolstatus == "1") {
                iv_freejoin.setImageResource(R.drawable.ic_hundredmatch_joined_btn)
                iv_freejoin.isEnabled = false
            } else {
                attendAnimator()
            }
        }
    }

    /**
     * Cancels any earlier pulse first, so repeated calls never leave two animators scaling the
     * button. The button scales from 1.0 to 1.1 and back, 800 ms each way, and repeats until
     * canceled.
     */
    private fun attendAnimator() {
        enrolScaleAnimator?.cancel()
        enrolScaleAnimator = ValueAnimator.ofFloat(1f, 1.1f)
        enrolScaleAnimator?.repeatCount = ValueAnimator.INFINITE
        enrolScaleAnimator?.repeatMode = ValueAnimator.REVERSE
        enrolScaleAnimator?.duration = 800
        enrolScaleAnimator?.addUpdateListener {
            iv_freejoin.scaleX = it.animatedValue as Float
            iv_freejoin.scaleY = it.animatedValue as Float
        }
        enrolScaleAnimator?.start()
    }

    /**
     * With ads disabled, the flagged request runs immediately and nothing is logged. Otherwise a
     * loading toast is shown, an ad chance is logged, and the video is loaded.
     */
    private fun loadRewardVideoAd(flagType: Int) {
        if (!WPAdConfig.isAdEnabled()) {
            if (flagType == FLAG_SIGN_UP) {
                enrolhundredmatch()
            } else if (flagType == FLAG_RECEIVE_CARD) {
                recvcard()
            } else if (flagType == FLAG_RECEIVE_REWARDS) {
                fetchpastcoins()
            }
            return
        }
        Toast.makeText(
            this@HundredmatchActivity,
            "加载中，请稍等",
            Toast.LENGTH_LONG
        ).show()
        AppAnalytics.logEvent(this@HundredmatchActivity, "RewardVideoAd", "AdChance")
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(wpRewardVideoAd: WPRewardVideoAd) {
                //展示视频广告
                wpRewardVideoAd.show(object : WPRewardVideoAdListener {
                    override fun onAdViewed() {
                        AppAnalytics.logEvent(
                            this@HundredmatchActivity,
                            "RewardVideoAd",
                            "AdViewed"
                        )
                    }

                    override fun onAdClicked() {
                        AppAnalytics.logEvent(
                            this@HundredmatchActivity,
                            "RewardVideoAd",
                            "onAdClicked"
                        )
                    }

                    override fun onVideoComplete() {
                        AppAnalytics.logEvent(
                            this@HundredmatchActivity,
                            "RewardVideoAd",
                            "onVideoComplete"
                        )
                    }

                    // This is the only point where the flagged request runs while ads are enabled.
                    // Closing or failing the video without reward verification grants nothing.
                    override fun onRewardVerify() {
                        if (flagType == FLAG_SIGN_UP) {
                            enrolhundredmatch()
                        } else if (flagType == FLAG_RECEIVE_CARD) {
                            recvcard()
                        } else if (flagType == FLAG_RECEIVE_REWARDS) {
                            fetchpastcoins()
                        }
                        AppAnalytics.logEvent(
                            this@HundredmatchActivity,
                            "RewardVideoAd",
                            "AdRewardVerify"
                        )
                    }

                    override fun onAdClose() {
                        AppAnalytics.logEvent(
                            this@HundredmatchActivity,
                            "RewardVideoAd",
                            "onAdClosed"
                        )
                    }

                    // A show failure only shows a toast and logs the failure; the flagged request
                    // is not run.
                    override fun onAdFailed(message: String) {
                        Toast.makeText(
                            this@HundredmatchActivity,
                            "视频播放失败，请稍后重试。",
                            Toast.LENGTH_LONG
                        ).show()
                        AppAnalytics.logEvent(
                            this@HundredmatchActivity,
                            "RewardVideoAd",
                            "AdFailedShowFail"
                        )
                    }
                }, this@HundredmatchActivity)
            }

            // A load failure shows the same toast, but no analytics event is logged for it.
            override fun onFailed(adPlacement: String, message: String) {
                Toast.makeText(
                    this@HundredmatchActivity,
                    "视频播放失败，请稍后重试。",
                    Toast.LENGTH_LONG
                ).show()
            }
        }, this@HundredmatchActivity)
    }

    /**
     * Stops the countdown and the infinite pulse before the activity is destroyed, so neither
     * keeps updating views that are gone.
     */
    override fun onDestroy() {
        timer?.cancel()
        enrolScaleAnimator?.cancel()
        super.onDestroy()
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    /**
     * Loads a banner into adContainer and logs a chance, view, click or failure under EVENT_ID.
     */
    private fun loadExpressAd() {
        AppAnalytics.logEvent(this, EVENT_ID, "AdChance")
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(wpExpressAd: WPExpressAd) {
                // Old views are cleared before showing, so only the newly loaded ad stays in the
                // container.
                adContainer.removeAllViews()
                wpExpressAd.show(adContainer, object : WPExpressAdListener {
                    override fun onAdViewed() {
                        DebugLog.d(EVENT_ID, "messageon onAdViewed:")
                        AppAnalytics.logEvent(this@HundredmatchActivity, EVENT_ID, "AdViewed")
                    }

                    override fun onAdClicked() {
                        DebugLog.d(EVENT_ID, "广告被点击")
                        AppAnalytics.logEvent(this@HundredmatchActivity, EVENT_ID, "AdClicked")
                    }

                    override fun onAdFailed(message: String) {
                        // A show failure hides the outer container view, not adContainer itself; a
                        // no-fill failure below does the same.
                        container.visibility = View.GONE
                        DebugLog.d(EVENT_ID, "messageon AdFailed: $message")
                        AppAnalytics.logEvent(this@HundredmatchActivity, EVENT_ID, "AdFailed_ShowFail")
                    }
                }, this@HundredmatchActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {
                container.visibility = View.GONE
                AppAnalytics.logEvent(this@HundredmatchActivity, EVENT_ID, "AdFailed_NoFill")
                DebugLog.d(EVENT_ID, "message onFailed $message")
            }
        }, this)
    }
}
