/*
 * Runs a slot-machine reward screen. It loads the player's draw state from the server, runs a
 * draw, spins the wheels to the result the server returns and then claims the coins won. Rewarded
 * video ads can grant an extra draw or double a win. requestTigerInfo is the hub: it reloads
 * lotteryid, the remaining draws and the redeem counters, then refreshDrawBtnState picks one of
 * three button modes and refreshBoxInfo redraws the three milestone boxes. fetchcoins and
 * getRewardAdGetChance both end by calling requestTigerInfo, so these fields are reloaded after
 * each server-side change. Replies arrive asynchronously, so the draw and info handlers check view
 * before touching the layout.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.app.Activity
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.TigerTimeSecond
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.VerticalScrollTextView
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.tigermachine.alert.TigerGetChanceAlert
import com.synolix.walkingmoney.modules.tigermachine.data.TigerBox
import com.synolix.walkingmoney.modules.tigermachine.wheel.SlotMachineView
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.CustomNewCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.TigerRequest
import kotlin.random.Random
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject
import org.xxtea.XXTEA
import retrofit2.Call
import retrofit2.Response

/**
 * The host must be a BaseActivity: onAttach casts the context, and every toast, alert and ad call
 * below goes through that reference.
 */
class TigerMachineFragment : Fragment() {

    /**
     * A Retrofit proxy is built once per fragment instance. Every call below is enqueued on it and
     * sends UserManager.authorization.
     */
    private val request = NetworkManager.retrofit.create(TigerRequest::class.java)
    /**
     * Comes from "residuetimes". A value above zero puts the draw button into draw mode in
     * refreshDrawBtnState.
     */
    private var drawLeftTime: Int = 0
    private var timer: TigerTimeSecond? = null
    private var videoChanceRate: Int = 0
    private var firstPrizeCoinCount = 0
    private lateinit var baseActivity: BaseActivity
    /**
     * Compared with redeemnumbers once no draws are left: if dayredeemtimes is still lower, the
     * button offers a video exchange; otherwise it shows the countdown.
     */
    private var dayredeemtimes: Int = 0
    /**
     * Rebuilt from each "stagepagelist" array. refreshBoxInfo reads only indexes 0 to 2.
     */
    private val tigerBoxList: MutableList<TigerBox> = mutableListOf()
    private val userRewordList = mutableListOf<String>()
    /**
     * The default of 3 is sent by the draw, chance and box calls until the first info reply
     * replaces it with the server's "id".
     */
    private var lotteryid = 3
    /**
     * Defaults to 5 until requestTigerInfo overwrites it with "redeemtimes".
     */
    private var redeemnumbers = 5
    private var currentDrawId = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the fragment is attached to any other kind of
        // activity.
        baseActivity = context as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_slot_machine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The machineLight drawable must be an AnimationDrawable, or this cast throws. start()
        // loops the light frames for as long as the view lives.
        val animationDrawable =
            requireView().findViewById<ImageView>(R.id.machineLight).drawable as AnimationDrawable
        animationDrawable.start()

        initSwicher()
        // The click handler is attached inside post, so it is set only after the scroll view's
        // pending layout work. Tapping videoGetChance scrolls down by one full screen height.
        requireView().findViewById<NestedScrollView>(R.id.scrollView).post {
            requireView().findViewById<ImageView>(R.id.videoGetChance).setOnClickListener {
                requireView().findViewById<NestedScrollView>(R.id.scrollView)
                    .smoothScrollTo(0, CommonUtils.screenHeight)
            }
        }
    }

    /**
     * Together with onResume, this reloads the data both when a pager marks the page visible and
     * when the page resumes while already visible. The two paths can both fire, and each one
     * issues its own requests.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            fragmentVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        if (userVisibleHint) {
            fragmentVisible()
        }
    }

    /**
     * Each showing reloads the slot state and asks for a fresh banner ad.
     */
    private fun fragmentVisible() {
        requestTigerInfo()
        loadExpressAd()
    }

    /**
     * Fills the scrolling ticker with ten generated reward lines. The names come from the two
     * fixed lists, joined with "*".
     */
    private fun initSwicher() {
        val firstNames = listOf("张", "王", "李", "赵", "刘", "吴", "石", "田", "初", "焦", "黄", "董")
        val secondNames = listOf("刚", "超", "一", "川", "杰", "涛", "云", "之", "生", "斌")

        repeat(10) {
            // The roll is in 0..999. Below 100 gives "45" (10%), below 200 gives "30" (10%), and
            // anything else gives "10" (80%). For example, a roll of 150 gives "30".
            val moneyNumber = Random.nextInt(1000)
            val moneyString = when {
                moneyNumber < 100 -> "45"
                moneyNumber < 200 -> "30"
                else -> "10"
            }

            val firstName = firstNames[(0..11).random()]
            val secondName = secondNames[(0..9).random()]
            val reward = "恭喜用户:$firstName*$secondName" + "获得${moneyString}金币"
            userRewordList.add(reward)
        }

        // Each line animates for 300 ms and then holds for 3000 ms. onDestroyView stops the auto
        // scroll.
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).setAnimTime(300)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher)
            .setTextStyle(14f, 0, R.color.tiger_users_reward_info)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).setTextStillTime(3000)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher)
            .setTextList(userRewordList)
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher).startAutoScroll()
    }

    private fun loadExpressAd() {
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) {
                // The ad may load after the activity has finished or the view is gone, so the
                // container is looked up again and the ad is shown only if it still exists.
                if (!baseActivity.isFinishing && view?.findViewById<FrameLayout>(
                        R.id.adContainer
                    ) != null
                ) {
                    // Clearing the container first keeps a later visit from stacking a second ad
                    // on top of the first.
                    requireView().findViewById<FrameLayout>(R.id.adContainer).removeAllViews()
                    val container = requireView().findViewById<FrameLayout>(R.id.adContainer)
                    ad.show(container, object : WPExpressAdListener {
                        override fun onAdFailed(message: String) {
                        }

                        override fun onAdViewed() {
                        }

                        override fun onAdClicked() {
                        }

                    }, baseActivity)
                }
            }

            override fun onFailed(adPlacement: String, message: String) {
                // On failure this hides R.id.container, not adContainer, and the null-safe lookup
                // makes it a no-op once the view is gone.
                view?.findViewById<FrameLayout>(R.id.container)?.visibility = View.GONE
            }

        }, baseActivity)
    }


    /**
     * The draw button is disabled by its click handler before this call. Every failure path
     * re-enables it, while the success path re-enables it only when the wheels stop.
     */
    private fun tigerLuckyDraw() {
        val call = request.getLuckyDraw(UserManager.authorization, lotteryid)
        call.enqueue(object : CustomNewCallback("tigerLuckyDraw") {
            // A reply that arrives after the view is gone (the user left) changes nothing.
            override fun onResponseSucceed(data: Any) {
                if (view == null) return
                val obj = data as? JSONObject
                obj?.let { json ->
                    val id = json.optInt("id")
                    val isDouble = json.optInt("isdouble")
                    val info = json.optString("info")
                    val coins = json.optInt("coins")

                    // "info" holds the three wheel indices separated by "-"
                    val infos = info.split("-")

                    // The three indices must be numeric and there must be at least three parts, or
                    // toInt or the list access throws. For example, "2-0-1" gives setBingoIndex(2,
                    // 0, 1). The indices are set before startSm starts the spin.
                    requireView().findViewById<SlotMachineView>(R.id.smView)
                        .setBingoIndex(infos[0].toInt(), infos[1].toInt(), infos[2].toInt())
                    requireView().findViewById<SlotMachineView>(R.id.smView).startSm()

                    // The boxes are refreshed from the draw reply right away, while the wheels are
                    // still spinning.
                    refreshBoxInfo(json)

                    requireView().findViewById<SlotMachineView>(R.id.smView)
                        .setOnScrollListener(object :
                            SlotMachineView.OnScrollListener {
                            // Runs when the spin ends. A zero-coin result offers a rewarded video
                            // with an empty reward callback. Any win is claimed, passing the
                            // server's "isdouble" as enDouble and 0 as the claim's own doubling
                            // flag.
                            override fun onStop() {
                                requireView().findViewById<ImageView>(R.id.drawBtn).isEnabled = true
                                if (coins == 0) {
                                    loadVideoAd {
                                    }
                                } else {
                                    fetchcoins(id, isDouble, 0, coins)
                                }
                            }
                        })
                }
            }

            override fun onErrorMsg(msg: String, code: Int) {
                view?.findViewById<ImageView>(R.id.drawBtn)?.isEnabled = true
                Toast.makeText(baseActivity, msg, Toast.LENGTH_LONG).show()
            }

            override fun onNoData() {
                view?.findViewById<ImageView>(R.id.drawBtn)?.isEnabled = true
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                view?.findViewById<ImageView>(R.id.drawBtn)?.isEnabled = true
                super.onFailure(call, throwable)
            }
        })
    }

    /**
     * itemId is the item from the draw reply. enDouble tells whether doubling is offered. isDouble
     * marks whether this request claims the doubled amount. coins is the amount added locally on
     * success.
     */
    fun fetchcoins(itemId: Int, enDouble: Int, isDouble: Int, coins: Int) {
        val key = "YOUR_REQUEST_SECRET"
        // The timestamp is in whole seconds, currentTimeMillis / 1000, so 1234567 ms becomes 1234.
        // The plain form is lotteryitemid=7&isdouble=0&timestamp=1234.
        val body =
            "lotteryitemid=$itemId&isdouble=$isDouble&timestamp=${System.currentTimeMillis() / 1000}"
        // The request body is XXTEA-encrypted and Base64-encoded
        val securityBody = XXTEA.encryptToBase64String(body, key)

        // The !! throws a NullPointerException if encryption returned null.
        val call = request.fetchcoins(UserManager.authorization, securityBody!!)
        call.enqueue(object : CustomCallback("fetchcoins") {
            override fun onResponseSucceed(data: Any) {
                // The local balance rises before any dialog. A doubled claim runs this again with
                // the same coins, so a 30-coin win adds 30 and then 30 more, for 60 in total.
                UserManager.coins += coins

                // enDouble == 0 covers both a win with no doubling on offer and the second,
                // doubled claim. Here only a success alert is shown, and only when ads are
                // enabled.
                if (enDouble == 0) {
                    if (WPAdConfig.isAdEnabled()) {
                        val activity = context as Activity?
                        val alert = if (activity != null) {
                            DoubleSuccessAlert(activity)
                        } else {
                            null
                        }
                        alert?.show()
                    }

                } else {
                    // When doubling is offered, the alert's button plays a rewarded video. On
                    // verification it re-claims with enDouble 0 and isDouble 1, so the second
                    // reply lands in the branch above and cannot loop.
                    val activity = context as BaseActivity?
                    val alert = if (activity != null) {
                        GetCoinSuccessAlert(
                            activity, coins, enDouble
                        )
                    } else {
                        null
                    }
                    alert?.ownerActivity = context as Activity
                    alert?.setDoubleCoinButtonClickedListener {
                        loadVideoAd {
                            fetchcoins(itemId, 0, 1, coins)
                        }
                    }
                    alert?.show()
                }
                // The reload brings the draw counters and boxes up to date after the claim.
                requestTigerInfo()
            }
        })
    }

    private fun loadFullScreenVideoAd() {
        WPFullScreenVideoAdManager.loadAd(object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) {
                ad.show(object : WPFullScreenVideoAdListener {
                    override fun onVideoComplete() {
                    }

                    override fun onSkippedVideo() {

                    }

                    override fun onAdFailed(message: String) {

                    }

                    override fun onAdViewed() {

                    }

                    override fun onAdClicked() {

                    }

                    override fun onAdClose() {

                    }

                }, baseActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {

            }

        }, baseActivity)
    }

    /**
     * stage is the box's number, the same value its label shows as coins, and the alert displays
     * it as the coin amount. The body reads like lotteryid=3&stage=50&timestamp=1234 before
     * encryption. This success path neither changes UserManager.coins nor reloads the info.
     */
    private fun getBoxReward(stage: Int) {
        val key = "YOUR_REQUEST_SECRET"
        val body =
            "lotteryid=$lotteryid&stage=$stage&timestamp=${System.currentTimeMillis() / 1000}"
        val securityBody = XXTEA.encryptToBase64String(body, key)

        DebugLog.d("Tiger", "reques lotteryid=${lotteryid} stage = $stage")

        // Throws on the !! if encryption returned null.
        val call = request.boxExchange(UserManager.authorization, securityBody!!)
        call.enqueue(object : CustomCallback("fetchcoinsSecurity") {
            override fun onResponseSucceed(data: Any) {
                val alert = GetCoinSuccessAlert(baseActivity, stage, 0)
                alert.ownerActivity = baseActivity
                alert.show()
            }

        })
    }

    /**
     * Called only after a rewarded video verifies. On success the info reload picks up the extra
     * draw, and refreshDrawBtnState switches back to draw mode if residuetimes is now above zero.
     */
    fun getRewardAdGetChance() {
        val call = request.videoChance(UserManager.authorization, lotteryid)
        call.enqueue(object : CustomNewCallback("doubleCoins") {
            override fun onResponseSucceed(data: Any) {
                requestTigerInfo()
            }

            override fun onNoData() {

            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                super.onFailure(call, throwable)
            }
        })
    }

    fun requestTigerInfo() {
        // Re-enables the draw button before the request so that it is never left disabled by an
        // earlier draw.
        view?.findViewById<ImageView>(R.id.drawBtn)?.isEnabled = true
        val call = request.getTigerInfo(UserManager.authorization, "XLHJ")
        call.enqueue(object : CustomCallback("tigerInfo") {
            override fun onResponseSucceed(data: Any) {
                // The user may have left before the reply; there is no view to fill then.
                if (view == null) return
                // Only the first object in the returned array is read. A reply that is not a
                // JSONArray changes nothing.
                val json = (data as? JSONArray)?.getJSONObject(0)
                json?.let { obj ->

                    lotteryid = obj.optInt("id")
                    // For example, residuetimes 0, dayredeemtimes 2 and redeemtimes 5 make
                    // refreshDrawBtnState offer "watch a video to exchange".
                    drawLeftTime = obj.optInt("residuetimes")
                    redeemnumbers = obj.optInt("redeemtimes")
                    dayredeemtimes = obj.optInt("dayredeemtimes")
                    videoChanceRate = obj.optInt("video_chance_rate")

                    refreshDrawBtnState()

                    requireView().findViewById<TextView>(R.id.textViewCountLeft).text =
                        "剩余${drawLeftTime}次机会"

                    refreshBoxInfo(obj)

                    val daytimes = obj.optInt("daytimes")
                    val first = obj.optInt("first")

                    // The chance alert appears only when the server reports both daytimes == 0 and
                    // first == 1, and it shows the draw count just loaded.
                    if (daytimes == 0 && first == 1) {
                        val alert =
                            TigerGetChanceAlert(baseActivity, drawLeftTime)
                        alert.show()
                    }

                }
            }

            override fun onErrorMsg(msg: String, code: Int) {
                Toast.makeText(baseActivity, msg, Toast.LENGTH_LONG).show()
            }

            override fun onResponse(
                call: Call<ResponseBody>,
                response: Response<ResponseBody>,
            ) {
                super.onResponse(call, response)
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                super.onFailure(call, throwable)
            }

        })
    }

    /**
     * This does nothing if "stagepagelist" is absent. Otherwise it needs at least three entries,
     * or the index reads below throw. Each box's single number fills both its coin label and its
     * count label.
     */
    fun refreshBoxInfo(obj: JSONObject) {
        val jsonArray = obj.optJSONArray("stagepagelist")
        jsonArray?.let { array ->
            tigerBoxList.clear()
            val count = array.length()

            for (i in 0 until count) {
                val box_lotteryid = array.getJSONObject(i).optInt("lotteryid")
                val box_num = array.getJSONObject(i).optInt("stage")
                val box_status = array.getJSONObject(i).optInt("receive")

                tigerBoxList.add(
                    TigerBox(
                        box_lotteryid,
                        box_num,
                        box_status
                    )
                )
            }

            requireView().findViewById<TextView>(R.id.boxText1).text =
                "${tigerBoxList[0].number}金币"
            requireView().findViewById<TextView>(R.id.boxText2).text =
                "${tigerBoxList[1].number}金币"
            requireView().findViewById<TextView>(R.id.boxText3).text =
                "${tigerBoxList[2].number}金币"

            requireView().findViewById<TextView>(R.id.boxDes1).text =
                "${tigerBoxList[0].number}次"
            requireView().findViewById<TextView>(R.id.boxDes2).text =
                "${tigerBoxList[1].number}次"
            requireView().findViewById<TextView>(R.id.boxDes3).text =
                "${tigerBoxList[2].number}次"

            val params =
                requireView().findViewById<View>(R.id.boxProgress).layoutParams as FrameLayout.LayoutParams
            // The progress bar's full width is the screen width minus 40 dp. For example, 1080 px
            // minus 120 px (40 dp at 3x) gives 960.
            val boxWidth = CommonUtils.screenWidth - CommonUtils.dp2px(40f)

            // Box status: 1 = can be opened, 2 = already opened, 3 = not yet available
            when (tigerBoxList[0].status) {
                TigerBox.STATUS_CODE_COULD_GET -> {
                    requireView().findViewById<ImageView>(R.id.box1)
                        .setImageResource(R.drawable.tiger_box_unopen)
                    params.width = (boxWidth / 3).toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = params
                    // The click requests the reward, then switches the image to open and removes
                    // the listener at once, without waiting for the reply, so a second tap cannot
                    // resend it.
                    requireView().findViewById<ImageView>(R.id.box1).setOnClickListener {
                        getBoxReward(tigerBoxList[0].number)
                        requireView().findViewById<ImageView>(R.id.box1)
                            .setImageResource(R.drawable.tiger_box_open)
                        requireView().findViewById<ImageView>(R.id.box1).setOnClickListener(null)
                    }
                }
                TigerBox.STATUS_CODE_ALREADY_GET -> {
                    requireView().findViewById<ImageView>(R.id.box1)
                        .setImageResource(R.drawable.tiger_box_open)
                    requireView().findViewById<ImageView>(R.id.box1).setOnClickListener {
                        Toast.makeText(baseActivity, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                    }
                    params.width = (boxWidth / 3).toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = params
                }
                TigerBox.STATUS_CODE_CANNOT_GET -> {
                    requireView().findViewById<ImageView>(R.id.box1)
                        .setImageResource(R.drawable.tiger_box_unable)
                    requireView().findViewById<ImageView>(R.id.box1).setOnClickListener(null)
                }
            }

            when (tigerBoxList[1].status) {
                TigerBox.STATUS_CODE_COULD_GET -> {
                    requireView().findViewById<ImageView>(R.id.box2)
                        .setImageResource(R.drawable.tiger_box_unopen)
                    params.width = (boxWidth / 2).toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = params
                    requireView().findViewById<ImageView>(R.id.box2).setOnClickListener {
                        getBoxReward(tigerBoxList[1].number)
                        requireView().findViewById<ImageView>(R.id.box2)
                            .setImageResource(R.drawable.tiger_box_open)
                        requireView().findViewById<ImageView>(R.id.box2).setOnClickListener(null)
                    }
                }
                TigerBox.STATUS_CODE_ALREADY_GET -> {
                    requireView().findViewById<ImageView>(R.id.box2)
                        .setImageResource(R.drawable.tiger_box_open)
                    requireView().findViewById<ImageView>(R.id.box2).setOnClickListener {
                        Toast.makeText(baseActivity, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                    }
                    params.width = (boxWidth / 2).toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = params
                }
                TigerBox.STATUS_CODE_CANNOT_GET -> {
                    requireView().findViewById<ImageView>(R.id.box2)
                        .setImageResource(R.drawable.tiger_box_unable)
                    requireView().findViewById<ImageView>(R.id.box2).setOnClickListener(null)
                }
            }

            when (tigerBoxList[2].status) {
                TigerBox.STATUS_CODE_COULD_GET -> {
                    requireView().findViewById<ImageView>(R.id.box3)
                        .setImageResource(R.drawable.tiger_box_unopen)
                    params.width = boxWidth.toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = params
                    requireView().findViewById<ImageView>(R.id.box3).setOnClickListener {
                        getBoxReward(tigerBoxList[2].number)
                        requireView().findViewById<ImageView>(R.id.box3)
                            .setImageResource(R.drawable.tiger_box_open)
                        requireView().findViewById<ImageView>(R.id.box3).setOnClickListener(null)
                    }
                }
                TigerBox.STATUS_CODE_ALREADY_GET -> {
                    requireView().findViewById<ImageView>(R.id.box3)
                        .setImageResource(R.drawable.tiger_box_open)
                    requireView().findViewById<ImageView>(R.id.box3).setOnClickListener {
                        Toast.makeText(baseActivity, "宝箱已经开过啦~", Toast.LENGTH_SHORT).show()
                    }
                    params.width = boxWidth.toInt()
                    requireView().findViewById<View>(R.id.boxProgress).layoutParams = params
                }
                TigerBox.STATUS_CODE_CANNOT_GET -> {
                    requireView().findViewById<ImageView>(R.id.box3)
                        .setImageResource(R.drawable.tiger_box_unable)
                    requireView().findViewById<ImageView>(R.id.box3).setOnClickListener(null)
                }
            }
        }
    }

    /**
     * This runs before super.onDestroyView, while requireView still returns the view. Cancelling
     * the timer stops its ticks from writing into a detached TextView and from reloading the info
     * afterwards.
     */
    override fun onDestroyView() {
        requireView().findViewById<VerticalScrollTextView>(R.id.textSwicher)?.stopAutoScroll()
        timer?.cancel()
        super.onDestroyView()
    }

    private fun getRealWhellCount(serverCount: Int): Int {
        return when (serverCount) {
            0 -> 3
            5 -> 0
            10 -> 1
            15 -> 2
            else -> 0
        }
    }

    /**
     * Chooses one of three button modes. Mode one runs a draw while draws remain. Mode two plays a
     * video to exchange for a draw while today's redeem count is below the limit. Otherwise mode
     * three shows a countdown to the next hour.
     */
    private fun refreshDrawBtnState() {

        if (drawLeftTime > 0) {
            requireView().findViewById<LinearLayout>(R.id.drawCountLayout).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.drawBtn)
                .setImageResource(R.drawable.ic_tiger_draw)
            requireView().findViewById<ImageView>(R.id.drawBtn).setOnClickListener {
                tigerLuckyDraw()
                // The button is disabled right after the request is enqueued; the draw's result or
                // failure handlers enable it again.
                requireView().findViewById<ImageView>(R.id.drawBtn).isEnabled = false
            }
        } else if (dayredeemtimes < redeemnumbers) {
            requireView().findViewById<ImageView>(R.id.drawBtn)
                .setImageResource(R.drawable.ic_tiger_draw_countdown)
            requireView().findViewById<ImageView>(R.id.drawBtn).setOnClickListener {
                loadVideoAd {
                    getRewardAdGetChance()
                }
            }
            requireView().findViewById<LinearLayout>(R.id.drawCountLayout).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.videoRewardText).text = "看视频兑换"
        } else {
            requireView().findViewById<LinearLayout>(R.id.drawCountLayout).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.drawBtn)
                .setImageResource(R.drawable.ic_tiger_draw_countdown)
            requireView().findViewById<ImageView>(R.id.drawBtn).setOnClickListener(null)

            // The old timer is cancelled first so only one countdown writes into videoRewardText.
            timer?.cancel()
            val nextTimeMills = CommonUtils.getNextHourTimeMillis()
            // Ticks every 1000 ms toward CommonUtils.getNextHourTimeMillis(), writing the
            // remaining time followed by the suffix. When it finishes it reloads the info, which
            // may switch the button to another mode.
            timer = TigerTimeSecond(
                nextTimeMills, 1000, requireView().findViewById(R.id.videoRewardText), "后再来"
            ) {
                requestTigerInfo()
            }
            timer?.start()
        }
    }

    /**
     * verifyListener runs only from onRewardVerify, so closing or failing the video without
     * verification grants nothing. A failed load shows a retry toast instead.
     */
    fun loadVideoAd(verifyListener: () -> Unit) {
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad: WPRewardVideoAd) {
                ad.show(object : WPRewardVideoAdListener {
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

                }, baseActivity)
            }

            override fun onFailed(adPlacement: String, message: String) {
                Toast.makeText(baseActivity, "视频播放失败，请稍后重试", Toast.LENGTH_LONG).show()
            }

        }, baseActivity)
    }

    companion object {
        const val EVENT_ID = "TigerAd"

    }
}
