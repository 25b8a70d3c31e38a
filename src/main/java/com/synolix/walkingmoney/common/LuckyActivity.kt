package com.synolix.walkingmoney.common

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.turntable.Itemlist
import com.synolix.walkingmoney.modules.turntable.Stagepagelist
import com.synolix.walkingmoney.modules.turntable.TurntableReauest
import com.synolix.walkingmoney.modules.turntable.TurntableResponse
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.CustomNewCallback
import com.synolix.walkingmoney.network.NetworkManager
import kotlinx.android.synthetic.main.activity_lucky.*
import org.json.JSONArray
import org.json.JSONObject
import org.xxtea.XXTEA

/**
 * 幸运大抽奖：与老虎机同一套抽奖接口，用自己的抽奖编码
 */
class LuckyActivity : BaseActivity() {

    companion object {
        /**
         * 幸运大抽奖在服务器上的抽奖编码（老虎机是 "XLHJ"）
         */
        const val LOTTERY_CODE = "XYDZP"

        fun startActivity(context: Context?) {
            context?.startActivity(SingleTopIntent(context, LuckyActivity::class.java))
        }
    }

    private val request = NetworkManager.retrofit.create(TurntableReauest::class.java)
    /**
     * Null until the first info response; the draw and video actions return early while it is
     * null.
     */
    private var lottery: TurntableResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lucky)

        backBtn.setOnClickListener { finish() }
        luckyDrawBtn.setOnClickListener { luckyDraw() }
        luckyVideoBtn.setOnClickListener {
            // The extra chance is redeemed only after the video reward is verified.
            loadVideoAd { videoChance() }
        }
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on every resume so the counts and boxes match the server whenever the page
        // comes back.
        requestLotteryInfo()
    }

    private fun requestLotteryInfo() {
        request.lotterylist(UserManager.getAuthorization(), LOTTERY_CODE)
            .enqueue(object : CustomCallback("luckyInfo") {
                override fun onResponseSucceed(data: Any) {
                    // Only the first array element is used; any other reply shape leaves the page
                    // as it is.
                    val json = (data as? JSONArray)?.optJSONObject(0) ?: return
                    val info = Gson().fromJson(json.toString(), TurntableResponse::class.java)
                    lottery = info
                    showLottery(info)
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    Toast.makeText(this@LuckyActivity, msg, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun showLottery(info: TurntableResponse) {
        luckyChances.text = "剩余${info.residuetimes}次机会，今日已抽${info.daytimes}次"

        luckyPrizes.removeAllViews()
        // Rows are sorted by seq and tagged with it, so highlightPrize can find the drawn item.
        info.itemlist.sortedBy { it.seq }.forEach { item ->
            val row = TextView(this)
            row.text = if (item.coins > 0) "${item.name}：${item.coins}金币" else item.name
            row.tag = item.seq
            row.setPadding(24, 16, 24, 16)
            row.setTextColor(Color.parseColor("#333333"))
            luckyPrizes.addView(row)
        }

        // The draw button is enabled only while chances remain.
        luckyDrawBtn.isEnabled = info.residuetimes > 0
        luckyDrawBtn.setBackgroundResource(
            if (info.residuetimes > 0) R.drawable.shape_arc_rect_orange else R.drawable.shape_arc_rect_gray
        )
        luckyDrawBtn.text = if (info.residuetimes > 0) "抽奖" else "今日机会已用完"
        // 机会用完后，还能看视频兑换时才出现视频按钮
        if (info.residuetimes <= 0 && info.dayredeemtimes < info.redeemtimes) {
            luckyVideoBtn.visibility = View.VISIBLE
            // Shows redeems used over the daily limit, e.g. 1 of 3 as (1/3).
            luckyVideoBtn.text = "看视频得机会（${info.dayredeemtimes}/${info.redeemtimes}）"
        } else {
            luckyVideoBtn.visibility = View.GONE
        }

        showBoxes(info.stagepagelist)
    }

    private fun highlightPrize(seq: Int) {
        for (i in 0 until luckyPrizes.childCount) {
            val row = luckyPrizes.getChildAt(i)
            // Kotlin == on the Any? tag calls equals, so the boxed seq matches by value.
            row.setBackgroundColor(if (row.tag == seq) Color.parseColor("#FFCC80") else Color.TRANSPARENT)
        }
    }

    /**
     * 宝箱状态：1 可以开，2 已开过，3 抽奖次数不够
     */
    private fun showBoxes(stages: List<Stagepagelist>) {
        luckyBoxes.removeAllViews()
        stages.forEach { stage ->
            val box = TextView(this)
            box.text = "${stage.stage}次"
            box.gravity = Gravity.CENTER
            // Zero width with weight 1 gives each box an equal share of the row.
            box.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            val image = when (stage.receive) {
                1 -> R.drawable.tiger_box_unopen
                2 -> R.drawable.tiger_box_open
                else -> R.drawable.tiger_box_unable
            }
            box.setCompoundDrawablesWithIntrinsicBounds(0, image, 0, 0)
            // Only state 1 can be opened; state 3 gets no click handler.
            when (stage.receive) {
                1 -> box.setOnClickListener {
                    // Removed at once so a quick second tap cannot open the same box twice; the
                    // refresh after the reply rebuilds all boxes.
                    box.setOnClickListener(null)
                    openBox(stage)
                }
                2 -> box.setOnClickListener {
                    Toast.makeText(this, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                }
            }
            luckyBoxes.addView(box)
        }
    }

    private fun luckyDraw() {
        val info = lottery ?: return
        // Disabled while waiting; showLottery sets it again when a refresh follows.
        luckyDrawBtn.isEnabled = false
        request.newlottery(UserManager.getAuthorization(), info.id)
            .enqueue(object : CustomNewCallback("luckyDraw") {
                override fun onResponseSucceed(data: Any) {
                    // The reply is parsed as one Itemlist; its seq picks the row to highlight.
                    val item = Gson().fromJson(data.toString(), Itemlist::class.java)
                    highlightPrize(item.seq)
                    if (item.coins > 0) {
                        luckyResult.text = "恭喜抽中${item.name}：${item.coins}金币"
                        // Coins are claimed by a separate request; isDouble 0 claims the drawn
                        // amount.
                        fetchcoins(item, 0)
                    } else {
                        luckyResult.text = "${item.name}，再接再厉"
                        requestLotteryInfo()
                    }
                }

                override fun onNoData() {
                    requestLotteryInfo()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    Toast.makeText(this@LuckyActivity, msg, Toast.LENGTH_LONG).show()
                    requestLotteryInfo()
                }
            })
    }

    /**
     * isDouble 0 领取抽中的金币，1 领取翻倍的那一份
     */
    private fun fetchcoins(item: Itemlist, isDouble: Int) {
        // The form body is XXTEA-encrypted to Base64. The timestamp is in seconds, e.g. 12345 ms
        // becomes 12.
        val body = "lotteryitemid=${item.id}&isdouble=$isDouble&timestamp=${System.currentTimeMillis() / 1000}"
        val params = XXTEA.encryptToBase64String(body, "YOUR_REQUEST_SECRET")
        request.fetchcoins(UserManager.getAuthorization(), params)
            .enqueue(object : CustomCallback("luckyFetchcoins") {
                override fun onResponseSucceed(data: Any) {
                    // The local balance grows by item.coins on both the first claim and the double
                    // claim.
                    UserManager.coins += item.coins
                    if (isDouble == 1) {
                        if (WPAdConfig.isAdEnabled()) {
                            DoubleSuccessAlert(this@LuckyActivity).show()
                        }
                    } else {
                        val alert = GetCoinSuccessAlert(this@LuckyActivity, item.coins, item.isdouble)
                        alert.ownerActivity = this@LuckyActivity
                        alert.setDoubleCoinButtonClickedListener {
                            // The double claim runs only after a rewarded video is verified.
                            loadVideoAd { fetchcoins(item, 1) }
                        }
                        alert.show()
                    }
                    requestLotteryInfo()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    Toast.makeText(this@LuckyActivity, msg, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun openBox(stage: Stagepagelist) {
        val body = "lotteryid=${stage.lotteryid}&stage=${stage.stage}&timestamp=${System.currentTimeMillis() / 1000}"
        val params = XXTEA.encryptToBase64String(body, "YOUR_REQUEST_SECRET")
        request.fetchcoinsSecurity(UserManager.getAuthorization(), params)
            .enqueue(object : CustomCallback("luckyBox") {
                override fun onResponseSucceed(data: Any) {
                    // Data that is missing or not an object adds 0 coins.
                    val coins = (data as? JSONObject)?.optInt("coins") ?: 0
                    UserManager.coins += coins
                    val alert = GetCoinSuccessAlert(this@LuckyActivity, coins, 0)
                    alert.ownerActivity = this@LuckyActivity
                    alert.show()
                    requestLotteryInfo()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    Toast.makeText(this@LuckyActivity, msg, Toast.LENGTH_LONG).show()
                    requestLotteryInfo()
                }
            })
    }

    private fun videoChance() {
        val info = lottery ?: return
        request.redeem(UserManager.getAuthorization(), info.id)
            .enqueue(object : CustomNewCallback("luckyVideoChance") {
                override fun onResponseSucceed(data: Any) {
                    requestLotteryInfo()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    Toast.makeText(this@LuckyActivity, msg, Toast.LENGTH_LONG).show()
                }
            })
    }

    private fun loadVideoAd(verifyListener: () -> Unit) {
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                ad.show(object : WPRewardVideoAdListener {
                    // Only reward verification runs the action; closing, skipping or a failed
                    // video does nothing.
                    override fun onRewardVerify() {
                        verifyListener()
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onAdFailed(message: String) {
                    }

                    override fun onAdViewed() {
                    }

                    override fun onAdClicked() {
                    }

                    override fun onAdClose() {
                    }
                }, this@LuckyActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {
                // A load failure only shows a toast, and the pending action is dropped.
                Toast.makeText(this@LuckyActivity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
            }
        }, this)
    }
}
