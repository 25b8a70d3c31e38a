/*
 * Shows a morning or an evening check-in page, chosen by an Intent extra, and drives it from one
 * status reply fetched from the server. onCreate sets the texts and images for the chosen page and
 * requests the status. executeMorningEveningCallback stores the check-in window, the counts and
 * the button state, then redraws the button through refreshButtonState and the three reward boxes.
 * Button taps go through executeCheckBtnClickListener to checkIn, sometimes behind a rewarded
 * video from loadVideoAd, and box taps go to executeOpenBox. A check-in, a dismissed reward alert
 * or a failed box claim each fetch the status again, so the page is redrawn from a fresh reply.
 */
package com.synolix.walkingmoney.modules.morningevening

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.widget.FrameLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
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
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DateUtils
import com.synolix.walkingmoney.common.DrawLongPictureUtil
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.MorningEveningStatusManager
import com.synolix.walkingmoney.common.TimeSecondCountTimer
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.ShareWXAlert
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.CustomNewCallback
import com.synolix.walkingmoney.network.MorningEveningRequest
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.SignedCallback
import com.synolix.walkwhole.wxapi.WXManager
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import kotlinx.android.synthetic.main.activity_morning_evening.*
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.xxtea.XXTEA
import retrofit2.Call

/**
 * Holds the page state taken from the latest status reply: the button state, the counts, the
 * check-in windows and the box list. It also owns the countdown timer and the button animator,
 * which are stopped in onStop and onDestroy.
 */
class MorningEveningActivity : BaseActivity(){

    /**
     * 0 时间未到，签到按钮显示倒计时：距离早起/早睡打卡: xx
     * 1 可签到，签到按钮文字：打卡
     * 2 漏打卡，可补签，签到按钮文字（有广告）：看视频补打卡，（无广告）：打卡
     * 3 已签到，签到按钮文字：已打卡
     * 4 补打卡超过次数，按钮置灰，点击提示：本周补打卡机会已用完~
     */
    companion object{
        /**
         * Intent extra key. Its value is FLAG_MORNING_EVENING_MORNING or
         * FLAG_MORNING_EVENING_EVENING, and a missing extra opens the morning page.
         */
        const val FLAG_MORNING_EVENING_FROM = "FLAG_MORNING_EVENING_FROM"
        const val FLAG_MORNING_EVENING_MORNING = 1001
        const val FLAG_MORNING_EVENING_EVENING = 1002
        /**
         * These values are compared directly with the buttonstatus number in the server reply, so
         * they must keep these exact numbers.
         */
        const val CHECK_STATE_TIME_LIMIT = 0
        const val CHECK_STATE_CANCHECK = 1
        const val CHECK_STATE_CANREPAIR = 2
        const val CHECK_STATE_CHECKED = 3
        const val CHECK_STATE_MISS = 4

        /**
         * Lives in the companion object, so all instances share it. Each onCreate overwrites it
         * with its own extra, including the new instance started by the topTip switch before the
         * old one finishes.
         */
        private var mCurrentPageType = FLAG_MORNING_EVENING_MORNING

        /**
         * Any pageType other than the two flags skips both branches of the page setup in onCreate,
         * and getMorningEveningInfo() then requests the evening state.
         */
        fun startActivity(context:Context,pageType:Int){
            val intent = Intent(context, MorningEveningActivity::class.java)
            intent.putExtra(FLAG_MORNING_EVENING_FROM, pageType)
            context.startActivity(intent)
        }



    }


    /**
     * Weekly limit for late check-ins, read from recheckcount. It appears only in the rule text.
     */
    private var recheckCount = 0
    private var currentCheckStatus = CHECK_STATE_CANCHECK

    /**
     * Total check-ins from totalclocknum. checkIn adds one to it to get the day number shown when
     * sharing.
     */
    var checkCount = 0

    /**
     * At most one countdown is kept. refreshButtonState cancels the old timer before it makes a
     * new one, and onStop cancels it.
     */
    private var timer: TimeSecondCountTimer? = null
    /**
     * Created while the activity is being built, so it posts to that thread's looper. The
     * countdown uses it to delay the status refetch.
     */
    val handler = Handler()
    /**
     * Stays empty until a reply has delivered at least three boxes. MnRulesActivity receives
     * whatever it holds at tap time.
     */
    private var ruleText = ""
    private var checkBtnAnimator:ValueAnimator?= null
    /**
     * Rebuilt from boxlist on every reply that lists three or more boxes. Indexes 0 to 2 back box1
     * to box3.
     */
    private val tigerBoxList = mutableListOf<TigerBox>()
    /**
     * Server times are in seconds. Every use multiplies them by 1000 before comparing them with
     * System.currentTimeMillis or formatting them.
     */
    private var morningCheckStartTime = 0L
    private var morningCheckEndTime = 0L
    /**
     * Kept in a field so the picture drawer is still referenced while it draws in the background.
     */
    private var drawLongPictureUtil: DrawLongPictureUtil? = null
    private var eveningCheckStartTime = 0L
    private var eveningCheckEndTime = 0L
    /**
     * The Retrofit service is created when the activity instance is constructed, before onCreate.
     * Every request on this page goes through it.
     */
    private val morningEveningRequest: MorningEveningRequest =
            NetworkManager.getRetrofit().create(MorningEveningRequest::class.java)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_morning_evening)

        // The rest of onCreate and every later request branch on this value.
        mCurrentPageType = intent.getIntExtra(FLAG_MORNING_EVENING_FROM,FLAG_MORNING_EVENING_MORNING)
        AppAnalytics.logEvent(WPApplication.getContext(),"MorningEveningPage","MorningEveningPage")

        if (mCurrentPageType == FLAG_MORNING_EVENING_MORNING){
            toolbarTitle.text = "早起打卡"
            morningSlogan.text = "美好的一天从清晨开始~"
            tvUserDes.text = "美好的一天从清晨开始~"
            bottomSlogan.text = "人生最好的状态，是每天醒来面朝阳光，嘴角上扬~"
            reachGoalTopBg.setImageResource(R.drawable.ic_morning_bg)
            topTip.setImageResource(R.drawable.evening_top_tip)
            openBoxTitle.text = "早起打卡拿金币"
            AppAnalytics.logEvent(WPApplication.getContext(),"MorningEveningPage","MorningPageViewed")
            // Switches to the other page by starting a fresh instance with the opposite flag.
            // finish then closes the current one so the two do not stack.
            topTip.setOnClickListener {
                startActivity(this, FLAG_MORNING_EVENING_EVENING)
                finish()
            }

            // Rounds the corners of the share background by 16 pixels through a Glide bitmap
            // transform.
            Glide.with(this)
                    .load(R.drawable.ic_morning_share_bg)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
                    .into(ivimageBg)
        } else if(mCurrentPageType == FLAG_MORNING_EVENING_EVENING){
            toolbarTitle.text = "早睡打卡"
            morningSlogan.text = "再忙也要记得早睡哦~"
            tvUserDes.text = "再忙也要记得早睡哦~"
            bottomSlogan.text = "最灵繁的人也看不见自己的背脊~"
            reachGoalTopBg.setImageResource(R.drawable.ic_evening_bg)
            topTip.setImageResource(R.drawable.moning_top_tip)
            openBoxTitle.text = "早睡打卡拿金币"
            AppAnalytics.logEvent(WPApplication.getContext(),"MorningEveningPage","EveningPageViewed")
            topTip.setOnClickListener {
                startActivity(this, FLAG_MORNING_EVENING_MORNING)
                finish()
            }

            Glide.with(this)
                    .load(R.drawable.ic_evening_share_bg)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(16)))
                    .into(ivimageBg)
        }
        checkBtn.setOnClickListener {
            executeCheckBtnClickListener()
        }
        backBtn.setOnClickListener { finish() }
        // The first status request is sent before the ad and the user name are set. Its reply
        // arrives later, on a callback.
        getMorningEveningInfo()

        // Rules need a logged-in user. Otherwise the login screen opens instead of the rules page.
        desc.setOnClickListener {
            if (!UserManager.isLogin) {
                ToLoginManager.startLoginActivity(this)
            } else {
                MnRulesActivity.startActivity(this,ruleText)
            }
        }
        // The banner ad is loaded only when ads are enabled. Nothing is shown in adContainer
        // otherwise.
        if (WPAdConfig.isAdEnabled()) {
            loadExpressAd()
        }

        tvUserName.text = "HI,"+ UserManager.userInfo?.nickName

        // Both texts come from the same current time, formatted with two patterns: the day of the
        // month and a year.month string.
        day.text = DateUtils.getFormatDateTime(System.currentTimeMillis(),"dd")
        date.text = DateUtils.getFormatDateTime(System.currentTimeMillis(),"yyyy.MM")
    }

    /**
     * Maps the page flag to the state code the server expects. Retries and refreshes call this
     * version so they keep to the current page.
     */
    fun getMorningEveningInfo(){
        if (mCurrentPageType == FLAG_MORNING_EVENING_MORNING) {
            getMorningEveningInfo(MorningEveningStatusManager.MORNING_STATE)
        } else {
            getMorningEveningInfo(MorningEveningStatusManager.EVENING_STATE)
        }
    }




    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    /**
     * Scales the button from 1 to 1.1 and back, 800 ms each way, without end. The previous
     * animator is cancelled first so two animators never drive the button at once.
     */
    private fun startCheckBtnAnimation(){
        checkBtnAnimator?.cancel()
        checkBtnAnimator = ValueAnimator.ofFloat(1f, 1.1f)
        checkBtnAnimator?.repeatCount = ValueAnimator.INFINITE
        checkBtnAnimator?.repeatMode = ValueAnimator.REVERSE
        checkBtnAnimator?.duration = 800
        checkBtnAnimator?.addUpdateListener { valueAnimator ->
            checkBtn.scaleX = valueAnimator.animatedValue as Float
            checkBtn.scaleY = valueAnimator.animatedValue as Float
        }
        checkBtnAnimator?.start()
    }

    /**
     * The pulse is started first and then cancelled for states 0, 3 and 4, so only the check-in
     * and repair states keep pulsing. An unknown status leaves the text unchanged and keeps the
     * pulse running.
     */
    private fun refreshButtonState(){
        startCheckBtnAnimation()
        when (currentCheckStatus) {
            CHECK_STATE_TIME_LIMIT -> {
                checkBtnAnimator?.cancel()
                checkBtn.setBackgroundResource(R.drawable.shape_arc_rect_gray)
                timer?.cancel()
                //时间未到
                if (mCurrentPageType == FLAG_MORNING_EVENING_MORNING){
                    // The countdown length is the window start converted to milliseconds minus
                    // now. For example, a start 90 s from now gives 90000 ms. The chosen prefix is
                    // shown before the countdown on checkBtn.
                    timer = TimeSecondCountTimer(morningCheckStartTime * 1000 - System.currentTimeMillis(), 100, checkBtn, "距离早起打卡: ", onFinish = fun() {
                        // When the countdown ends, the status is fetched again after one second,
                        // so the server's new state replaces the countdown.
                        handler.postDelayed({
                            if (mCurrentPageType == FLAG_MORNING_EVENING_MORNING) {
                                getMorningEveningInfo(MorningEveningStatusManager.MORNING_STATE)
                            } else {
                                getMorningEveningInfo(MorningEveningStatusManager.EVENING_STATE)
                            }
                        }, 1000)

                    })
                } else if (mCurrentPageType == FLAG_MORNING_EVENING_EVENING){
                    timer = TimeSecondCountTimer(eveningCheckStartTime * 1000 - System.currentTimeMillis(), 100, checkBtn, "距离早睡打卡: ", onFinish = fun() {
                        handler.postDelayed({
                            if (mCurrentPageType == FLAG_MORNING_EVENING_MORNING) {
                                getMorningEveningInfo(MorningEveningStatusManager.MORNING_STATE)
                            } else {
                                getMorningEveningInfo(MorningEveningStatusManager.EVENING_STATE)
                            }
                        }, 1000)
                    })
                }

                timer?.start()
            }
            CHECK_STATE_CANCHECK -> {
                checkBtn.text = "打卡"
                checkBtn.setBackgroundResource(R.drawable.shape_arc_rect_orange)
            }
            // A missed check-in can still be made up. When ads are enabled the text asks the user
            // to watch a video first, and the tap handler then routes through loadVideoAd.
            CHECK_STATE_CANREPAIR -> {
                if (WPAdConfig.isAdEnabled()) {
                    checkBtn.text = "看视频补打卡" //广告关闭时变更为：打卡
                } else {
                    checkBtn.text = "打卡" //广告关闭时的文案
                }
                checkBtn.setBackgroundResource(R.drawable.shape_arc_rect_orange)
            }
            CHECK_STATE_CHECKED -> {
                checkBtn.text = "已打卡"
                checkBtn.setBackgroundResource(R.drawable.shape_arc_rect_gray)
                checkBtnAnimator?.cancel()
            }
            // Looks the same as the repair state but gray and still. A tap only shows the used-up
            // toast.
            CHECK_STATE_MISS -> {
                if (WPAdConfig.isAdEnabled()) {
                    checkBtn.text = "看视频补打卡" //广告关闭时变更为：打卡
                } else {
                    checkBtn.text = "打卡" //广告关闭时变更为：打卡
                }
                checkBtn.setBackgroundResource(R.drawable.shape_arc_rect_gray)
                checkBtnAnimator?.cancel()
            }
        }
    }

    /**
     * Dispatches on the state last stored from the server, not on the visible text.
     */
    private fun executeCheckBtnClickListener() {
        when (currentCheckStatus) {
            CHECK_STATE_TIME_LIMIT -> showToast(this,"还没到打卡时间哦~")
            CHECK_STATE_CANCHECK -> checkIn()
            // Repairing runs checkIn only after the rewarded video is verified. When ads are
            // disabled, loadVideoAd calls checkIn at once.
            CHECK_STATE_CANREPAIR -> {
                if (mCurrentPageType == FLAG_MORNING_EVENING_MORNING) {
                    loadVideoAd({checkIn() },"MorningSign")
                } else if (mCurrentPageType == FLAG_MORNING_EVENING_EVENING) {
                    loadVideoAd({checkIn() },"EveningSign")
                }
            }
            CHECK_STATE_CHECKED -> showToast(this,"已打卡")
            CHECK_STATE_MISS -> showToast(this,"本周补打卡机会已用完~")
        }
    }

    /**
     * data is expected to be a JSONObject. Any other type leaves every field at its fallback: 0
     * counts, the check-in state and zero times.
     */
    private fun executeMorningEveningCallback(data:Any, type:Int){
        val morningEveningResponse = data as? JSONObject
        // getInt and getLong need their keys to be present, while recheckcount uses optInt and
        // falls back to 0 when the key is missing.
        checkCount = morningEveningResponse?.getInt("totalclocknum") ?: 0
        currentCheckStatus = morningEveningResponse?.getInt("buttonstatus") ?: CHECK_STATE_CANCHECK
        recheckCount = morningEveningResponse?.optInt("recheckcount") ?: 0
        morningCheckStartTime = morningEveningResponse?.getLong("morningbegintime") ?: 0L
        morningCheckEndTime = morningEveningResponse?.getLong("morningendtime") ?: 0L

        eveningCheckStartTime = morningEveningResponse?.getLong("eveningbegintime") ?: 0L
        eveningCheckEndTime = morningEveningResponse?.getLong("eveningendtime") ?: 0L

        // Only the current page's window is shown, as start-end times formatted from the seconds
        // values.
        if (type == MorningEveningStatusManager.MORNING_STATE) {
            checkDesc.text = "早起打卡: " +  DateUtils.getHourMinuteDate(morningCheckStartTime * 1000)+  "-" +  DateUtils.getHourMinuteDate(morningCheckEndTime * 1000)
        } else if (type == MorningEveningStatusManager.EVENING_STATE){
            checkDesc.text = "早睡打卡: " +  DateUtils.getHourMinuteDate(eveningCheckStartTime * 1000) + "-" +  DateUtils.getHourMinuteDate(eveningCheckEndTime * 1000)
        }
        totalCheckNum.text = checkCount.toString()
        // The button is redrawn before the boxes are parsed, so it updates even when the reply
        // holds fewer than three boxes.
        refreshButtonState()
        val openBoxArray: JSONArray? = morningEveningResponse?.optJSONArray("boxlist")
        // The three boxes are shown only when the reply lists them.
        if (openBoxArray != null && openBoxArray.length() >= 3) {
            tigerBoxList.clear()
            // Every entry in the list is parsed, but only indexes 0 to 2 are shown.
            for (i in 0 until openBoxArray.length()) {
                val boxId = openBoxArray.getJSONObject(i).optInt("boxid")
                val clockDays = openBoxArray.getJSONObject(i).optInt("clockdays")
                val tigerBoxCoins = openBoxArray.getJSONObject(i).optInt("coins")
                val tigerBoxState = openBoxArray.getJSONObject(i).optInt("status")
                val isdouble = openBoxArray.getJSONObject(i).optInt("isdouble")
                tigerBoxList.add(TigerBox(boxId, clockDays, tigerBoxCoins, tigerBoxState))
            }
            boxText1.text = "+"+tigerBoxList[0].coin+"金币"
            boxText2.text = "+"+tigerBoxList[1].coin+"金币"
            boxText3.text = "+"+tigerBoxList[2].coin+"金币"
            boxDes1.text = tigerBoxList[0].number.toString()+"次"
            boxDes2.text = tigerBoxList[1].number.toString()+"次"
            boxDes3.text = tigerBoxList[2].number.toString()+"次"
            // One LayoutParams object is reused, so each later box that can be claimed or is
            // already opened overwrites the width. For example, 1080 px minus a 120 px margin
            // gives 960, which becomes 240 for box 1, 480 for box 2 and 720 for box 3. An
            // unavailable box leaves the width from the box before it.
            val layoutParams = boxProgress.layoutParams as FrameLayout.LayoutParams
            val progressWidth = CommonUtils.getScreenWidth() - CommonUtils.dp2px(40f)
            when (tigerBoxList[0].status){
                TigerBox.STATUS_CODE_COULD_GET->{//未开
                    box1.setImageResource(R.drawable.tiger_box_unopen)
                    layoutParams.width = progressWidth.toInt()/4
                    boxProgress.layoutParams = layoutParams

                    // The opened image is set and the listener removed before the reply arrives,
                    // so a second tap cannot send another claim.
                    box1.setOnClickListener {
                        getBoxReward(tigerBoxList[0].id)
                        box1.setImageResource(R.drawable.tiger_box_open)
                        box1.setOnClickListener(null)
                    }
                }
                TigerBox.STATUS_CODE_ALREADY_GET->{//开过
                    box1.setImageResource(R.drawable.tiger_box_open)
                    box1.setOnClickListener {
                        Toast.makeText(this,"宝箱已经开过啦~",Toast.LENGTH_SHORT).show()
                    }
                    layoutParams.width = progressWidth.toInt()/4
                    boxProgress.layoutParams = layoutParams
                }
                // An unavailable box keeps its click listener removed, so taps on it do nothing.
                TigerBox.STATUS_CODE_CANNOT_GET->{//不可领
                    box1.setImageResource(R.drawable.tiger_box_unable)
                    box1.setOnClickListener(null)
                }
            }
            // Reaching box 2 widens the progress bar to half of the available width.
            when (tigerBoxList[1].status){
                TigerBox.STATUS_CODE_COULD_GET->{//未开
                    box2.setImageResource(R.drawable.tiger_box_unopen)
                    layoutParams.width = progressWidth.toInt()/2
                    boxProgress.layoutParams = layoutParams
                    box2.setOnClickListener {
                        getBoxReward(tigerBoxList[1].id)
                        box2.setImageResource(R.drawable.tiger_box_open)
                        box2.setOnClickListener(null)
                    }
                }
                TigerBox.STATUS_CODE_ALREADY_GET->{//开过
                    box2.setImageResource(R.drawable.tiger_box_open)
                    box2.setOnClickListener {
                        Toast.makeText(this,"宝箱已经开过啦~",Toast.LENGTH_SHORT).show()
                    }
                    layoutParams.width = progressWidth.toInt()/2
                    boxProgress.layoutParams = layoutParams
                }
                TigerBox.STATUS_CODE_CANNOT_GET->{
                    box2.setImageResource(R.drawable.tiger_box_unable)
                    box2.setOnClickListener(null)
                }
            }
            // Box 3 uses width / 4 * 3 in integer math. For example, 1000 gives 250 * 3 = 750.
            when (tigerBoxList[2].status){
                TigerBox.STATUS_CODE_COULD_GET->{//未开
                    box3.setImageResource(R.drawable.tiger_box_unopen)
                    layoutParams.width = progressWidth.toInt()/4*3
                    boxProgress.layoutParams = layoutParams
                    box3.setOnClickListener {
                        getBoxReward(tigerBoxList[2].id)
                        box3.setImageResource(R.drawable.tiger_box_open)
                        box3.setOnClickListener(null)
                    }
                }
                TigerBox.STATUS_CODE_ALREADY_GET->{//开过
                    box3.setImageResource(R.drawable.tiger_box_open)
                    box3.setOnClickListener {
                        Toast.makeText(this,"宝箱已经开过啦~",Toast.LENGTH_SHORT).show()
                    }
                    layoutParams.width = progressWidth.toInt()/4*3
                    boxProgress.layoutParams = layoutParams
                }
                TigerBox.STATUS_CODE_CANNOT_GET->{//不可领
                    box3.setImageResource(R.drawable.tiger_box_unable)
                    box3.setOnClickListener(null)
                }
            }
        }
        // The rule text is built only once three boxes are known, and it lists both windows
        // whichever page is shown. The three box numbers come from the first three entries.
        if (tigerBoxList.size >= 3) ruleText = "1.每天" + DateUtils.getHourMinuteDate(morningCheckStartTime * 1000) + "-" + DateUtils.getHourMinuteDate(morningCheckEndTime * 1000) + "可进行早起打卡，每天" + DateUtils.getHourMinuteDate(eveningCheckStartTime * 1000) + "-" + DateUtils.getHourMinuteDate(eveningCheckEndTime * 1000) + "可进行早睡打卡。\n2.忘记打卡的，可以当天补打卡，每周补打卡次数不能超过"+recheckCount+"次。\n3.每天完成打卡后可以增加一天的宝箱进度，每周打卡次数达到${tigerBoxList[0].number}天、${tigerBoxList[1].number}" +
                "天、${tigerBoxList[2].number}天可以领取宝箱金币。\n4.7天养成一个好习惯，祝大家早睡早起身体好！\n5.别忘记把打卡成绩分享到朋友圈哦，坚持的你最棒~"
        
    }
    /**
     * 获取早起早睡打卡信息
     */
    fun getMorningEveningInfo(type:Int) {
        // The type is passed on to executeMorningEveningCallback, so the window text matches the
        // page that made the request.
        morningEveningRequest.getMorningeveningInfo(UserManager.getAuthorization(),type)
                .enqueue(object:CustomCallback("sign"){

                    override fun onResponseSucceed(data: Any) {
                        executeMorningEveningCallback(data,type)
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        super.onFailure(call, t)
                    }
                })
    }

    /**
     * A plain claim sends isDouble 0. Only the double button in GetCoinSuccessAlert leads to a
     * second request with the server's isdouble value.
     */
    private fun getBoxReward(boxId:Int) {
        getBoxReward(0,boxId)
    }
    private fun getBoxReward(isDouble:Int,boxId:Int) {
        executeOpenBox(isDouble,boxId)
    }

    fun executeOpenBox(doubleCoin:Int,boxId:Int){
        // Builds a query string such as isdouble=0&boxid=7&timestamp=12 for a clock of 12345 ms,
        // because the division by 1000 truncates. The string is encrypted with XXTEA into Base64
        // and sent as a single parameter.
        val params = "isdouble=" + doubleCoin + "&boxid=" + boxId + "&timestamp=" + System.currentTimeMillis() / 1000
        val encryptParams = XXTEA.encryptToBase64String(params, "XXTEA_KEY_PLACEHOLDER")
        morningEveningRequest.boxExchangeSign(UserManager.getAuthorization(), encryptParams.toString())
                .enqueue(object : SignedCallback("getBoxReward") {

                    override fun onResponseSucceed(data: Any) {
                                val boxJsonObject = data as? JSONObject
                                if (boxJsonObject != null) {
                                    // The coin balance is updated locally from the reply, without
                                    // another server request.
                                    UserManager.setCoins(UserManager.getCoins()+boxJsonObject.optInt("coins"))
                                    val coins = boxJsonObject.optInt("coins")
                                    val isDouble = boxJsonObject.optInt("isdouble")
                                    // A doubled claim shows its alert only when ads are enabled,
                                    // and it does not refresh the status.
                                    if (doubleCoin == 1){
                                        if (WPAdConfig.isAdEnabled()) {
                                            val doubleSuccessAlert = DoubleSuccessAlert(this@MorningEveningActivity)
                                            doubleSuccessAlert.show()
                                        }

                                    } else {
                                        // The dismiss listener refreshes the boxes. The double
                                        // button plays a video and then sends the same box again
                                        // with the server's isdouble value as doubleCoin.
                                        val getCoinSuccessAlert = GetCoinSuccessAlert(this@MorningEveningActivity, coins, isDouble)
                                        getCoinSuccessAlert.ownerActivity = this@MorningEveningActivity
                                        getCoinSuccessAlert.setOnDismissListener {
                                            getMorningEveningInfo()
                                        }
                                        getCoinSuccessAlert.setDoubleCoinButtonClickedListener {
                                            loadVideoAd({executeOpenBox(isDouble, boxId)},"MorningEveningBox")
                                        }
                                        getCoinSuccessAlert.show()
                                    }

                                }

                    }

                    // A refused or failed claim reloads the boxes, so an unopened box can be tapped again.
                    override fun onErrorMsg(msg: String, errorCode: Int) {
                        Toast.makeText(this@MorningEveningActivity, msg, Toast.LENGTH_LONG).show()
                        getMorningEveningInfo()
                    }

                    // A network failure also refreshes the status, which restores the box image
                    // and listener changed by the tap.
                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        super.onFailure(call, t)
                        Logger.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onFailure() throwable = " + t.message)
                        getMorningEveningInfo()
                    }
                })
    }
    //早早打卡页面
    private fun checkIn() {
        // Chooses the server state code from the page flag. An unknown flag keeps the morning code
        // set as the default.
        Logger.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() Start")
        var morningeveningType = MorningEveningStatusManager.MORNING_STATE
        when(mCurrentPageType){
            FLAG_MORNING_EVENING_MORNING-> morningeveningType = MorningEveningStatusManager.MORNING_STATE
            FLAG_MORNING_EVENING_EVENING-> morningeveningType = MorningEveningStatusManager.EVENING_STATE
        }

        morningEveningRequest.morningeveningCheck(UserManager.getAuthorization(),morningeveningType)
                .enqueue(object : CustomNewCallback("isLuckyDrawOpen") {
                    override fun onResponseSucceed(data: Any) {
                        // The day number is taken from the count before the refresh, because the
                        // refetch below runs asynchronously.
                        val dayNum = checkCount + 1
                        getMorningEveningInfo()
                        val shareWXAlert = ShareWXAlert(this@MorningEveningActivity,mCurrentPageType,dayNum)
                        shareWXAlert.ownerActivity = this@MorningEveningActivity

                        // Each share request shows a loading dialog and draws a new long picture
                        // for that share type.
                        shareWXAlert.setShareListener { v, shareType ->
                            showLoadingDialog("生成中")

                            drawLongPictureUtil = DrawLongPictureUtil(this@MorningEveningActivity,dayNum,mCurrentPageType)
                            drawLongPictureUtil?.setListener(object : DrawLongPictureUtil.Listener {
                                override fun onSuccess(path: String) {
                                    // Hiding the dialog is posted to the UI thread because the
                                    // picture drawer may call back on another thread.
                                    runOnUiThread{
                                        hideLoadingDialog()
                                    }
                                    val wxImageObject = WXImageObject()
                                    wxImageObject.imagePath = path
                                    val msg = WXMediaMessage()
                                    msg.mediaObject = wxImageObject
                                    // The full image is decoded, scaled to a 100x100 thumbnail,
                                    // and then recycled. Only the thumbnail is attached to the
                                    // message.
                                    val thumb = BitmapFactory.decodeFile(path)
                                    val thumbBmpSmall = Bitmap.createScaledBitmap(thumb, 100, 100, true)
                                    msg.setThumbImage(thumbBmpSmall)
                                    thumb.recycle()

                                    val req = SendMessageToWX.Req()
                                    // The current time in milliseconds serves as the transaction
                                    // id of the share request.
                                    req.transaction = System.currentTimeMillis().toString()
                                    req.message = msg
                                    // Chat and timeline map to their scenes. Any other share type
                                    // leaves the request's default scene.
                                    when (shareType) {
                                        ShareWXAlert.SHARE_TYPE_CHAT -> {
                                            req.scene = SendMessageToWX.Req.WXSceneSession
                                        }
                                        ShareWXAlert.SHARE_TYPE_TIMELINE -> {
                                            req.scene = SendMessageToWX.Req.WXSceneTimeline
                                        }
                                    }
                                    // The request is sent only if a registered API is returned. A
                                    // null result skips the share without any message.
                                    val wxApi = WXManager.getRegisterWxApi(this@MorningEveningActivity)
                                    wxApi?.sendReq(req)
                                }

                                // A failed drawing only hides the dialog. Nothing is shared.
                                override fun onFail() {
                                    runOnUiThread{
                                        hideLoadingDialog()
                                    }
                                }
                            })
                            drawLongPictureUtil?.startDraw()
                        }
                        shareWXAlert.show()
                    }

                    // An empty reply is only logged. The status is not refreshed.
                    override fun onNoData() {
                        Logger.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onNoData()")
                    }

                    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                        super.onFailure(call, t)
                        Logger.i("WMLog", "LuckyDrawFragment requestIsLuckyDrawOpen() onFailure() throwable = " + t.message)
                    }
                })
    }
    /**
     * Runs verifyListener only once the ad reports a verified reward, or at once when ads are
     * disabled. Closing the ad early or a failed load never runs it.
     */
    fun loadVideoAd(verifyListener:()->Unit, eventId:String = "VideoAd"){
        if (WPAdConfig.isAdEnabled()) {
            Logger.i("WMLog", "loadVideoAd()")
            // The toast and the AdChance event are fired before the load starts, whether or not an
            // ad is found.
            Toast.makeText(this@MorningEveningActivity, "加载中，请稍等", Toast.LENGTH_LONG).show()
            AppAnalytics.logEvent(this, "RewardVideoAd", "AdChance")

            WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
                override fun onSucceed(wpRewardVideoAd: WPRewardVideoAd) {
            Logger.i("WMLog", "loadVideoAd() onSucceed() 得到广告")
                    wpRewardVideoAd.show(object : WPRewardVideoAdListener {
                        override fun onAdViewed() {
                            Logger.i("WMLog", "loadVideoAd() onSucceed() onAdViewed 展示成功")
                            AppAnalytics.logEvent(
                                this@MorningEveningActivity,
                                "RewardVideoAd",
                                "AdViewed"
                            )
                        }

                        override fun onAdClicked() {
                            AppAnalytics.logEvent(
                                this@MorningEveningActivity,
                                "RewardVideoAd",
                                "onAdClicked"
                            )
                        }

                        override fun onVideoComplete() {
                            AppAnalytics.logEvent(
                                this@MorningEveningActivity,
                                "RewardVideoAd",
                                "onVideoComplete"
                            )
                        }

                        override fun onRewardVerify() {
                            Logger.i("WMLog", "loadVideoAd()")
                            AppAnalytics.logEvent(
                                this@MorningEveningActivity,
                                "RewardVideoAd",
                                "AdRewardVerify"
                            )
                            // This is the only place where a reward-gated action, such as the
                            // repair check-in or the doubled box, runs when ads are enabled.
                            verifyListener()

                        }

                        override fun onAdClose() {
                            AppAnalytics.logEvent(
                                this@MorningEveningActivity,
                                "RewardVideoAd",
                                "onAdClosed"
                            )
                        }

                        override fun onAdFailed(msg: String) {
                            Toast.makeText(
                                this@MorningEveningActivity,
                                "视频播放失败，请稍后重试。",
                                Toast.LENGTH_LONG
                            ).show()
                            AppAnalytics.logEvent(
                                this@MorningEveningActivity,
                                "RewardVideoAd",
                                "AdFailedShowFail"
                            )
                        }
                    }, this@MorningEveningActivity)
                }

                // No ad could be loaded. The user is told to retry, and the guarded action is not
                // run.
                override fun onFailed(adPlacement: String, errMessage: String) {
                    AppAnalytics.logEvent(
                        this@MorningEveningActivity,
                        "RewardVideoAd",
                        "AdFailedNoFill"
                    )
                    Toast.makeText(
                        this@MorningEveningActivity,
                        "视频播放失败，请稍后重试",
                        Toast.LENGTH_LONG
                    ).show()
                }

            }, this@MorningEveningActivity)
        } else {
            // With ads disabled, the action runs straight away without a video.
            verifyListener()
        }
    }
    /**
     * Stops the countdown while the page is not visible. onRestart starts it again only in the
     * waiting state.
     */
    override fun onStop() {
        timer?.cancel()
        super.onStop()
    }

    // The countdown stopped in onStop starts again, from the time left now.
    override fun onRestart() {
        super.onRestart()
        if (currentCheckStatus == CHECK_STATE_TIME_LIMIT) refreshButtonState()
    }

    private fun loadExpressAd() {

        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(expressAd: WPExpressAd) {
                // Skips showing the ad if the activity is finishing or the container is gone. Old
                // views are cleared so each load shows only one ad.
                if (!isFinishing && findViewById<FrameLayout>(R.id.adContainer) != null) {
                    findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                    expressAd.show(findViewById(R.id.adContainer), object : WPExpressAdListener {
                        override fun onAdViewed() {
                        }

                        override fun onAdFailed(msg: String) {
                        }

                        override fun onAdClicked() {
                        }
                    }, this@MorningEveningActivity)
                }
            }

            override fun onFailed(adPlacement: String, errMessage: String) {

            }

        }, this)
    }

    /**
     * The animator repeats without end, so it is cancelled here to stop its updates to the button.
     */
    override fun onDestroy() {
        checkBtnAnimator?.cancel()
        super.onDestroy()
    }
}
