/*
 * Runs a phone-prize screen where the user signs in daily, redeems chances and spins a highlight
 * around a ring of eight cells, with ll22 as the start cell. Server calls go through the Retrofit
 * service in getShoujiRequest. The homepage response is kept in phoneListResponse and drawn by
 * initData, which also decides whether a spin uses a direct chance or first needs a rewarded video
 * and a redeem. A lottery or VIP-abandon response stores the prize in itemPhoneBean and sets
 * totalCount. The handler then moves the highlight every TIME_SPACE ms until the count runs out
 * and shows the matching reward alert.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.DateUtils
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.goal.RaceRulesActivity
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager

import org.xxtea.XXTEA

/**
 * Implements View.OnClickListener itself, so every view wired in onCreate sends its clicks to the
 * single onClick below.
 */
class GetShoujiActivity : BaseActivity(), View.OnClickListener  {

    // 是否拥有机会
    private var choujiangAble = false
    /**
     * Created once per activity and shared by every request method below.
     */
    private val getShoujiRequest = NetworkManager.retrofit.create(
        GetShoujiRequest::class.java
    )
    /**
     * Null until the first wheelphonehomepage call succeeds; onClick reads it null-safely, so
     * before that every userinfo comparison there is false.
     */
    private var phoneListResponse :  PhoneListResponse? = null
    /**
     * Starts with an empty list; initData replaces its data with signlist and notifies the adapter
     * on each homepage response.
     */
    private val signPhoneAdpter = SignPhoneAdpter(
        java.util.ArrayList()
    )

    // 跑马灯
    var viewList = arrayListOf< LinearLayout >()
    /**
     * Index in viewList of the highlighted cell; the handler resets it to 0 after every spin, so
     * each spin starts from the first cell added.
     */
    var currentPosition = 0
    /**
     * Steps left in the running spin. A spin of n steps from index 0 stops on index n mod 8, e.g.
     * 17 stops on 1 and 24 stops on 0.
     */
    var totalCount = 16
    /**
     * Prize from the last lottery or VIP-abandon response; the handler reads it only when the spin
     * ends.
     */
    var itemPhoneBean :  ItemPhoneBean? = null
    /**
     * Set once a sign reminder has been shown, so the homepage refresh that follows closing that
     * alert does not open the reminder again in a loop.
     */
    private var tipsSign = false
    /**
     * Each FLAG_CODE message moves the highlight one cell and posts the next message, so a spin is
     * a chain of delayed messages on the handler's thread rather than a loop.
     */
    private var handler = Handler(object : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                FLAG_CODE -> {
                    // Counting down before moving means totalCount messages make exactly
                    // totalCount moves.
                    totalCount--
                    viewList[currentPosition].setBackgroundResource(R.drawable.bg_shouji_unselected)
                    currentPosition++
                    if (currentPosition == viewList.size) {
                        currentPosition = 0
                    }
                    viewList[currentPosition].setBackgroundResource(R.drawable.bg_luck_shouji)
                    // The first message is sent at once, so a spin lasts about (totalCount - 1) ×
                    // 50 ms, e.g. 23 × 50 = 1150 ms for 24 steps.
                    if (totalCount > 0) {
                        msg.target.sendEmptyMessageDelayed(
                            FLAG_CODE,
                            TIME_SPACE
                        )
                    } else {

                        //恢复点击
                        findViewById<LinearLayout>(R.id.ll22).isEnabled = true
                        // Prize kinds are checked in this order: type 1 first, then bigtype 3, 2
                        // and 1; a bean matching none of them shows no alert.
                        itemPhoneBean?.apply {
                            if(type==1){
                                showAlert(1, "P40 Pro碎片*3")
                            }else if(bigtype==3){
                                // Coin prize: the plain claim with isdouble 0 is sent right away,
                                // and the alert's double button sends a second claim with isdouble
                                // 1 after a verified video.
                                showCoinsAlert(count, 1) {
                                    wheelphonefetchcoinssecurity(coinsid,1)
                                }
                                wheelphonefetchcoinssecurity(coinsid,0)
                                wheelphonehomepage()
                            }else if(bigtype==2){
                                showAlert(2, name+count)
                            }else if(bigtype==1){
                                showAlert(1, name)
                            }
                        }
                        // Clears any step still queued, so nothing moves the highlight once the
                        // prize is shown.
                        msg.target.removeMessages(FLAG_CODE)
                        // The landing cell is unhighlighted and the index reset, because the step
                        // counts in wheelphonelottery assume every spin starts from index 0.
                        viewList[currentPosition].setBackgroundResource(R.drawable.bg_shouji_unselected)
                        currentPosition = 0 //初始化

                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well; it is not
            // overridden here.
            return false
        }

    })




    /**
     * Until the first homepage response arrives, choujiangAble stays false, so a tap on ll22 takes
     * the video-and-redeem path.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_getshouji)

        // The order of these adds is the order the highlight visits. Reordering them changes which
        // cell each prize's step count lands on.
        viewList.add(findViewById<LinearLayout>(R.id.ll11))
        viewList.add(findViewById<LinearLayout>(R.id.ll12))
        viewList.add(findViewById<LinearLayout>(R.id.ll13))
        viewList.add(findViewById<LinearLayout>(R.id.ll23))
        viewList.add(findViewById<LinearLayout>(R.id.ll33))
        viewList.add(findViewById<LinearLayout>(R.id.ll32))
        viewList.add(findViewById<LinearLayout>(R.id.ll31))
        viewList.add(findViewById<LinearLayout>(R.id.ll21))

        findViewById<ImageView>(R.id.iv_rules).setOnClickListener(this)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll22).setOnClickListener(this)
        findViewById<TextView>(R.id.ivSign).setOnClickListener(this)
        findViewById<TextView>(R.id.btnAchieve).setOnClickListener(this)

        // Seven columns per row in the sign grid.
        findViewById<RecyclerView>(R.id.signRecyclerView).layoutManager = GridLayoutManager(this, 7)
        findViewById<RecyclerView>(R.id.signRecyclerView).isFocusable = false
        findViewById<RecyclerView>(R.id.signRecyclerView).adapter = signPhoneAdpter

        wheelphonehomepage()


    }

    /**
     * Callers use this to refresh the screen after signing, redeeming, claiming coins and closing
     * reward alerts.
     */
    fun wheelphonehomepage() {
        getShoujiRequest.wheelphonehomepage(UserManager.authorization).enqueue(object : CustomCallback("wheelphonehomepage") {
            override fun onResponseSucceed(data: Any) {

                phoneListResponse = Gson().fromJson(
                    data.toString(), PhoneListResponse::class.java
                )
                initData()
            }
        })
    }

    /**
     * Redraws everything from phoneListResponse and does nothing while it is still null.
     */
    private fun initData() {
        phoneListResponse?.apply {
            findViewById<TextView>(R.id.tvDayredeemtimes).text = "剩余"+userinfo.daydirecttimes+"次机会"
            findViewById<TextView>(R.id.tvPercentagePhone).text = "("+userinfo.phonechipcount+"/10)"
            // The progress bars take whole numbers, so the chip and paper counts are converted
            // with toInt.
            findViewById<ProgressBar>(R.id.progressBar).progress = userinfo.phonechipcount.toInt()
            findViewById<TextView>(R.id.tvPercentageRedreward).text = "("+userinfo.papercount+"/88)"
            findViewById<ProgressBar>(R.id.progressBar1).progress =  userinfo.papercount.toInt()
            signPhoneAdpter.data = signlist
            signPhoneAdpter.notifyDataSetChanged()

            // With no direct chances left, a spin needs a video and a redeem, so choujiangAble
            // goes false and the label asks for a video.
            if(userinfo.daydirecttimes<1){
                findViewById<TextView>(R.id.btnStart).text = "抽奖"
                choujiangAble = false

                findViewById<TextView>(R.id.tvDayredeemtimes).text = "观看视频抽1次"

            }else{
                findViewById<TextView>(R.id.btnStart).text = "立即抽奖"
                choujiangAble = true
            }
            if(signlist.size==0){
                findViewById<LinearLayout>(R.id.linearLayout2).visibility = View.GONE
            }
            // ll22 is disabled only when redeeming and direct chances are both used up; with
            // direct chances left, the start cell stays usable.
            if(userinfo.daycanredeemtimes==0){
                findViewById<TextView>(R.id.btnAchieve).text = "明日再来"
                findViewById<TextView>(R.id.btnAchieve).isEnabled = false
                if(userinfo.daydirecttimes==0){
                    findViewById<TextView>(R.id.btnStart).text = "明日再来"
                    findViewById<TextView>(R.id.tvDayredeemtimes).text = "剩余0次机会"
                    findViewById<LinearLayout>(R.id.ll22).isEnabled = false
                }
            }
            if(userinfo.signflag == 1){
                findViewById<TextView>(R.id.ivSign).text = "明日再来"
                findViewById<TextView>(R.id.ivSign).isEnabled = false
            }
            // Sign reminder: finds today's prize, or else the nearest later one of bigtype 1 or 2,
            // and says how many more sign-ins reach it.
            if(userinfo.signflag == 0&&!tipsSign){
                var formatDateTime = DateUtils.getFormatDateTime(
                    System.currentTimeMillis(), "yyyy-MM-dd"
                )
                if(signlist.size>0){
                    var index = 0
                    // Days are compared as yyyy-MM-dd strings, whose fixed width makes string
                    // order match date order; entries before today match neither branch and are
                    // skipped. Example: today is bigtype 3 and the next two days are bigtype 3 and
                    // 1, so index goes 1 then 2 and the alert reads 再签到2天.
                    signlist.forEach { signlist ->
                        if(formatDateTime==signlist.day){
                            if(signlist.bigtype==1||signlist.bigtype==2){
                                showAlert(signlist.bigtype, "今天签到可获得"+signlist.name, 1)
                                tipsSign = true
                                // Because forEach is inline, this return leaves initData itself
                                // and ends the search at the first prize found.
                                return
                            }
                            // 从今天起重新计数
                            index = 0
                        }
                        // Only days after today count towards a prize still to come.
                        else if (signlist.day > formatDateTime) {
                            index++
                            if(signlist.bigtype==1||signlist.bigtype==2){
                                showAlert(signlist.bigtype, "再签到"+index+"天可获得"+signlist.name, 1)
                                tipsSign = true
                                return
                            }
                        }
                    }
                }

            }

        }
    }

    /**
     * 物品列表
     */
    private fun wheelphoneitemlist() {
        getShoujiRequest.wheelphoneitemlist(UserManager.authorization).enqueue(object : CustomCallback("wheelphoneitemlist") {
            override fun onResponseSucceed(data: Any) {
                Gson().fromJson(data.toString(), Array<ItemPhoneBean>::class.java).toMutableList()
            }
        })
    }

    /**
     * 抽奖
     */
    fun wheelphonelottery() {

        // Asks the server for the prize, then turns its type into a step count so that the marquee
        // stops on that prize's cell.
        getShoujiRequest.wheelphonelottery(UserManager.authorization).enqueue(object : CustomCallback("wheelphonelottery") {
            override fun onResponseSucceed(data: Any) {
                itemPhoneBean = Gson().fromJson(data.toString(), ItemPhoneBean::class.java)

                when (itemPhoneBean?.type) {
                    // The stop index is steps mod 8: 17→1, 18→2, 19→3, 24→0, 20→4, 23→7, 22→6,
                    // 21→5.
                    1 -> totalCount = 17
                    2 -> totalCount = 18
                    3 -> totalCount = 19
                    4 -> totalCount = 24
                    6 -> totalCount = 20
                    7 -> totalCount = 23
                    8 -> totalCount = 22
                    9 -> totalCount = 21
                }
                // 开始抽奖
                    handler.sendEmptyMessage(FLAG_CODE)

            }

            // On failure no spin starts, so ll22 is re-enabled here instead of at the end of a
            // spin.
            override fun onErrorMsg(msg: String, code: Int) {
                showToast(this@GetShoujiActivity, msg)
                //恢复点击
                findViewById<LinearLayout>(R.id.ll22).isEnabled = true
            }
        })
    }


    /**
     * 放弃会员领取奖励
     */
    private fun wheelphoneabandonvipcard() {
        // Gives up the VIP card for a normal spin; it is always 21 steps, so the spin lands on
        // viewList index 5.
        getShoujiRequest.wheelphoneabandonvipcard(UserManager.authorization).enqueue(object : CustomCallback("wheelphoneabandonvipcard") {
            override fun onResponseSucceed(data: Any) {
                itemPhoneBean = Gson().fromJson(data.toString(), ItemPhoneBean::class.java)
                // 抽奖
                totalCount = 21
                handler.sendEmptyMessage(FLAG_CODE)
            }
        })
    }

    /**
     * 签到
     */
    fun wheelphonesign() {

        // Refreshes the homepage, then shows the sign reward: its name for bigtype 1, its count
        // for any other bigtype.
        getShoujiRequest.wheelphonesign(UserManager.authorization).enqueue(object : CustomCallback("wheelphonesign") {
            override fun onResponseSucceed(data: Any) {

                //获取签到信息
                wheelphonehomepage()

                // The reward comes from the sign response itself, not from the refreshed homepage.
                val signlist = Gson().fromJson(data.toString(), Signlist::class.java)
                val text = if (signlist.bigtype == 1) signlist.name else "${signlist.count}"
                showAlert(signlist.bigtype, text)
            }
        })
    }

    /**
     * 兑换奖励
     */
    private fun wheelphoneredeem(isChoujiang: Boolean) {
        // Spends a redeem; isChoujiang true goes straight on to a lottery spin, false only
        // refreshes the screen.
        getShoujiRequest.wheelphoneredeem(UserManager.authorization).enqueue(object : CustomCallback("wheelphoneredeem") {
            override fun onResponseSucceed(data: Any) {
                if(isChoujiang){
                    //抽奖
                    wheelphonelottery()
                }else{
                    wheelphonehomepage()
                }
            }
            // No spin follows an error; for the spin case, onClick had already re-enabled ll22
            // before the video.
            override fun onErrorMsg(msg: String, code: Int) {
                showToast(this@GetShoujiActivity, msg)
            }
        })
    }


    /**
     * 领取积分
     */
    private fun wheelphonefetchcoins(coinsid: Int, isdouble: Int) {

        getShoujiRequest.wheelphonefetchcoins(UserManager.authorization,coinsid,isdouble).enqueue(object : CustomCallback("wheelphonefetchcoins") {
            override fun onResponseSucceed(data: Any) {
            }
        })
    }

    /**
     * 领取积分
     */
    fun wheelphonefetchcoinssecurity(coinsid: Int, isdouble: Int) {
        // Sends the claim as one encrypted value: a query string with coinsid, isdouble and the
        // current Unix time in seconds, XXTEA-encrypted to Base64.
        val timestamp = System.currentTimeMillis()/1000
        // Example: coinsid 7 and isdouble 1 give coinsid=7&isdouble=1&timestamp= followed by the
        // seconds.
        val content = "coinsid=$coinsid&isdouble=$isdouble&timestamp=$timestamp"
        val encryptcontent = XXTEA.encryptToBase64String(content, "YOUR_XXTEA_KEY")
        getShoujiRequest.wheelphonefetchcoinssecurity(UserManager.authorization,encryptcontent.toString()).enqueue(object : CustomCallback("wheelphonefetchcoins") {
            override fun onResponseSucceed(data: Any) {

            }
        })
    }

    /**
     * Sets up the status bar with ImmersionBar's default settings.
     */
    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    /**
     * Signing and redeeming run only after a verified rewarded video; a spin needs one too unless
     * a direct chance or the VIP normal choice is used.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {

            //                签到
            R.id.ivSign -> {


                // Checks the last homepage data locally; the server is not asked.
                if (phoneListResponse?.userinfo?.signflag == 1) {

                    showToast(this, "今天已签到")

                } else {
                    loadVideoAd {
                        wheelphonesign()
                    }
                }
            }
//                兑换碎片
            R.id.btnAchieve -> {
                if (phoneListResponse?.userinfo?.daycanredeemtimes == 0) {
                    showToast(this, "今日兑换次数已用完")
                } else {
                    loadVideoAd {
                        wheelphoneredeem(false)
                    }
                }
            }
//                机会抽奖
            R.id.ll22 -> {

                // 判断是否是会员
                if (phoneListResponse?.userinfo?.vipcard==1) {
                    // VIP users get this choice before the chance checks run, and this path
                    // returns before ll22 is disabled. The normal choice spins after abandoning
                    // the card, and the privilege choice spins after a video.
                    VipcardAlert(this).apply {
                        setNomalListener {
                            //普通领取手机
                            wheelphoneabandonvipcard()
                        }
                        setPrivilegeListener {
                            loadVideoAd {
                                wheelphonelottery()
                            }
                        }
                        show()
                    }
                    return
                }

                // 抽奖需要提醒的
                if (phoneListResponse?.userinfo?.daydirecttimes == 0 ) {
                    // Stops only when both counts are 0; a null response makes these checks false
                    // and the click goes on.
                    if( phoneListResponse?.userinfo?.daycanredeemtimes == 0){

                        showToast(this, "今日兑换次数已用完")
                        return
                    }
                }

                //禁止点击,获取到奖品后才能再次抽奖
                findViewById<LinearLayout>(R.id.ll22).isEnabled = false

                // A direct chance spins at once; otherwise ll22 is re-enabled while the video
                // plays, and redeem(true) starts the spin afterwards.
                if(choujiangAble){
                    wheelphonelottery()
                }else{
                    //恢复点击
                    findViewById<LinearLayout>(R.id.ll22).isEnabled = true
                    loadVideoAd {
                        wheelphoneredeem(true)
                    }
                }

                //1.25秒后解除禁止点击
                handler.postDelayed({
                    //恢复点击
                    findViewById<LinearLayout>(R.id.ll22).isEnabled = true
                }, 1250)

            }
            R.id.backBtn -> {
                finish()
            }

            R.id.iv_rules -> {
                // Opens the rules page whose address is kept in a string resource.
                val url = resources.getString(R.string.get_shouji_rules)
                RaceRulesActivity.startActivity(this, url)
            }
        }
    }
    /**
     * Shows the reward alert with mold 0; initData's sign reminders use mold 1 through the private
     * overload.
     */
    fun showAlert(type: Int, name: String){
        showAlert(type, name, 0)
    }

    private fun showAlert(type: Int, name: String, mold: Int) {
        // Closing refetches the homepage, which runs initData again; tipsSign stops that from
        // reopening a sign reminder.
        ShoujiRewardAlert(this, type, name, mold).apply {
            setOnCloseListener {

                //重新获取前台数据
                wheelphonehomepage()
            }
            // The alert's own sign button goes through a rewarded video, like ivSign does.
            setOnVideoSignListener {
                loadVideoAd {
                    wheelphonesign()
                }
            }
            show()
        }
    }

    /**
     * 显示积分领取提示框
     * @param incCoins 本次奖励的积分数目
     * @param doubleEnable 是否可以双倍
     * @param verifyListener 双倍积分点击事件
     */
    fun showCoinsAlert(incCoins: Int, doubleEnable: Int, verifyListener: () -> Unit) {
        // With doubleEnable 0 only a success alert appears, and only when ads are enabled;
        // otherwise the coin alert offers doubling behind a video.
        if (doubleEnable.equals(0)) {
            if (WPAdConfig.isAdEnabled()) {
                DoubleSuccessAlert(this).show()
            }
        } else {
            GetCoinSuccessAlert(this, incCoins, doubleEnable).apply {
                setOwnerActivity(this@GetShoujiActivity)
                setDoubleCoinButtonClickedListener {
                    loadVideoAd(verifyListener)
                }
                show()
            }
        }
    }


    companion object {
        // 跑马灯每走一格的消息标志
        const val FLAG_CODE = 100

        // 每走一格的时间间隔
        const val TIME_SPACE: Long = 50

        fun startActivity(context: Context)
        {
            context.startActivity(
                SingleTopIntent(
                    context,
                    GetShoujiActivity::class.java
                )
            )
        }
    }
    /**
     * Removing the queued step breaks the message chain, so no spin step touches views after
     * destroy.
     */
    override fun onDestroy() {
        //停止跑马灯
        handler.removeMessages(FLAG_CODE)
        super.onDestroy()
    }
    /**
     * Loads and shows a rewarded video; verifyListener runs only from onRewardVerify, so closing
     * early or a failed load grants nothing.
     */
    fun loadVideoAd(verifyListener: () -> Unit) {
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {

            override fun onSucceed(ad: WPRewardVideoAd) {


                ad.show(object : WPRewardVideoAdListener {

                    override fun onAdViewed() {

                    }

                    override fun onAdClicked() {

                    }

                    override fun onAdClose() {
                    }

                    override fun onVideoComplete() {
                    }

                    override fun onAdFailed(message: String) {

                    }

                    // The reward is granted once the video is verified, not merely closed.
                    override fun onRewardVerify() {
                        verifyListener()
                    }

                }, this@GetShoujiActivity)
            }

            // A failed load only shows a toast; the caller's action is not run.
            override fun onFailed(adPlacement: String, message: String) {
                Toast.makeText(
                    this@GetShoujiActivity,
                    "视频播放失败，请稍后重试",
                    Toast.LENGTH_LONG
                )
                    .show()
            }

        }, this)
    }
}
