/*
 * Shows the ranking entry for the user id passed in and lets the viewer grab up to two floating
 * coin rewards from it. onCreate reads the id from the launching intent, rankinguser fetches the
 * entry, and initData binds it to the header, the coin bubbles and the grab record list. Tapping a
 * bubble hides it and calls grabcoinssecurity with the amount it shows. On success the local coin
 * total grows and a reward dialog offers a doubled grab behind a rewarded video ad. Once the ad
 * verifies the reward, the same amount is grabbed again with isdouble set to 1.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.walk.WalkManager

import kotlinx.android.synthetic.main.activity_grab_glod.*

import kotlin.random.Random

import org.xxtea.XXTEA

class GrabGlodActivity: BaseActivity(), View.OnClickListener {

    /**
     * Floating animators for the two coin bubbles, kept as fields so a tap, a restart or onDestroy
     * can cancel them.
     */
    private var coin1Animator: ValueAnimator? = null
    private var coin2Animator: ValueAnimator? = null

    /**
     * Null until rankinguser succeeds, and initData does nothing while it is null.
     */
    private var rankingBean: RankingBean? = null
    private val rankingRequest = NetworkManager.retrofit.create(RankingRequest::class.java)

    /**
     * Filled from the intent extra in onCreate and used both in the ranking request and inside the
     * encrypted grab parameters.
     */
    private var mUserId = ""

    private var grabRecordAdapter = GrabRecordAdapter()

    companion object {
        const val USERID = "userid"

        // Puts the user id under USERID, which onCreate requires.
        fun startActivity(context: Context, userid: String) {
            val intent = SingleTopIntent(context, GrabGlodActivity::class.java)
            intent.putExtra(USERID, userid)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_grab_glod)

        backBtn.setOnClickListener(this)
        llCoin1.setOnClickListener(this)
        llCoin2.setOnClickListener(this)

        // The !! throws if the activity was started without the USERID extra, so it should be
        // launched through startActivity in the companion.
        mUserId = intent.getStringExtra(USERID)!!

        grabRecordRecyclerView.layoutManager = LinearLayoutManager(this)
        grabRecordRecyclerView.isFocusable = false
        grabRecordRecyclerView.adapter = grabRecordAdapter

        rankinguser()
    }

    private fun rankinguser() {
        // Sends the auth header, the user id and today's step count from WalkManager. The success
        // data is turned back into a string and parsed into RankingBean with Gson.
        rankingRequest.rankinguser(UserManager.getAuthorization(),
                                    mUserId,
                                    WalkManager.getTodaySteps())
            .enqueue(object : CustomCallback("rankinguser") {

            override fun onResponseSucceed(data: Any) {
                rankingBean = Gson().fromJson(data.toString(), RankingBean::class.java)
                initData()
            }
        })
    }

    private fun initData() {
        rankingBean?.let {
            tvName.text = it.username
            tvSteps.text = "${it.steps}步"
            if (!TextUtils.isEmpty(it.imgurl)) {
                Glide.with(this)
                    .load(it.imgurl)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtils.dp2px(40f).toInt())))
                    .into(ivHeadLogo)
            }
            // The number of bubbles follows the size of coinslist: null or empty hides both, one
            // shows the first, two shows both. Each amount is cut by toInt, so 12.8 shows as 12,
            // and that text is what onClick later sends as the amount.
            if (it.coinslist == null || it.coinslist.size == 0) {
                llCoin1.visibility = View.GONE
                llCoin2.visibility = View.GONE
            } else if (it.coinslist.size == 1) {
                llCoin1.visibility = View.VISIBLE
                llCoin2.visibility = View.GONE
                tvCoin1.text = it.coinslist[0].toInt().toString()
                startCoin1Animation()
            } else if (it.coinslist.size == 2) {
                llCoin1.visibility = View.VISIBLE
                llCoin2.visibility = View.VISIBLE
                tvCoin1.text = it.coinslist[0].toInt().toString()
                tvCoin2.text = it.coinslist[1].toInt().toString()
                startCoin1Animation()
                startCoin2Animation()
            }
            // The record list is refreshed whatever the coin count is.
            grabRecordAdapter.refreshData(it.grablist)
        }
    }

    /**
     * isdouble is 0 for the first grab and 1 for the doubled grab after an ad. The plain text
     * looks like userid=42&isdouble=0&coins=12&timestamp=T, with T in seconds. It is
     * XXTEA-encrypted and Base64-encoded into a single string for the request.
     */
    fun grabcoinssecurity(coins: Int, isdouble: Int) {
        val timestamp  = System.currentTimeMillis() / 1000
        val params = "userid=${mUserId}&isdouble=${isdouble}&coins=${coins}&timestamp=${timestamp}"
        val xxteaKey = "YOUR_XXTEA_KEY"
        val encData = XXTEA.encryptToBase64String(params, xxteaKey)

        rankingRequest.grabcoinssecurity(UserManager.getAuthorization(), encData!!)
            .enqueue(object : CustomCallback("grabcoins") {
            override fun onResponseSucceed(data: Any) {
                // Each success adds coins to the local total, so a doubled grab adds the same
                // amount a second time.
                UserManager.setCoins(UserManager.getCoins() + coins)
                // After the first grab, the alert offers doubling and its callback repeats the
                // grab with isdouble 1. After the doubled grab, the alert gets 0 and an empty
                // callback, which ends the chain.
                if (isdouble == 0) {
                    showCoinsAlert(coins, 1) {
                        grabcoinssecurity(coins, 1)
                    }
                } else {
                    showCoinsAlert(coins, 0) {

                    }
                }
            }})
    }

    /**
     * 显示奖励弹框
     */
    fun showCoinsAlert(incCoins: Int, doubleEnable: Int, verifyListener: () -> Unit) {
        // With 0, only the double-success dialog appears, and only when ads are enabled. Otherwise
        // GetCoinSuccessAlert's double button loads a video ad and runs verifyListener once the ad
        // verifies the reward.
        if (doubleEnable == 0) {
            if (WPAdConfig.isAdEnabled()) {
                val doubleSuccessAlert = DoubleSuccessAlert(this)
                doubleSuccessAlert.show()
            }
        } else {
            val getCoinSuccessAlert = GetCoinSuccessAlert(this, incCoins, doubleEnable)
            getCoinSuccessAlert.ownerActivity  = this
            getCoinSuccessAlert.setDoubleCoinButtonClickedListener {
                loadVideoAd {
                    verifyListener.invoke()
                }
            }
            getCoinSuccessAlert.show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.llCoin1 -> {
                // The amount is parsed back from the bubble text that initData set. The bubble is
                // hidden and its animation stopped at once, so a GONE view cannot take a second
                // tap while the request is running.
                grabcoinssecurity(tvCoin1.text.toString().toInt(), 0)
                coin1Animator?.cancel()
                llCoin1.visibility = View.GONE
            }
            R.id.llCoin2 -> {
                grabcoinssecurity(tvCoin2.text.toString().toInt(), 0)
                coin2Animator?.cancel()
                llCoin2.visibility = View.GONE
            }
            R.id.backBtn -> {
                finish()
            }
        }
    }

    private fun startCoin1Animation() {
        // Cancelling first keeps only one animator per bubble if initData runs again.
        coin1Animator?.cancel()
        // 接下来实现金币上下浮动的效果
        coin1Animator = ValueAnimator.ofFloat(1f, CommonUtils.dp2px(4f))
        coin1Animator?.repeatCount = Animation.INFINITE
        coin1Animator?.repeatMode = ObjectAnimator.REVERSE
        coin1Animator?.startDelay = Random.nextLong(800)
        coin1Animator?.duration = 900
        coin1Animator?.addUpdateListener { valueAnimator ->
            llCoin1?.translationY = valueAnimator?.animatedValue as Float
        }
        coin1Animator?.start()
    }

    private fun startCoin2Animation() {
        coin2Animator?.cancel()
        // 接下来实现金币上下浮动的效果
        coin2Animator = ValueAnimator.ofFloat(1f, CommonUtils.dp2px(4f))
        coin2Animator?.repeatCount = Animation.INFINITE
        coin2Animator?.repeatMode = ObjectAnimator.REVERSE
        coin2Animator?.startDelay = Random.nextLong(800)
        coin2Animator?.duration = 900
        coin2Animator?.addUpdateListener { valueAnimator ->
            llCoin2?.translationY = valueAnimator?.animatedValue as Float
        }
        coin2Animator?.start()
    }

    /**
     * Sets up the status bar with ImmersionBar defaults.
     */
    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .init()
    }

    override fun onDestroy() {
        // Both animators repeat forever and would not stop by themselves, so they are cancelled
        // before the activity is destroyed.
        coin1Animator?.cancel()
        coin2Animator?.cancel()

        super.onDestroy()
    }

    /**
     * The ad is shown on this activity, and only onRewardVerify runs the callback. Closing the ad
     * early or a playback failure therefore gives no doubled grab.
     */
    fun loadVideoAd(verifyListener: () -> Unit) {
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                ad.show(object : WPRewardVideoAdListener {
                    override fun onAdClicked() {
                    }

                    override fun onAdViewed() {

                    }

                    override fun onAdClose() {

                    }

                    override fun onRewardVerify() {
                        verifyListener.invoke()
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onAdFailed(message: String) {

                    }
                }, this@GrabGlodActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {
                // If the ad fails to load, a long toast tells the user that video playback failed
                // and to try again later.
                Toast.makeText(this@GrabGlodActivity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
            }
        }, this)
    }
}
