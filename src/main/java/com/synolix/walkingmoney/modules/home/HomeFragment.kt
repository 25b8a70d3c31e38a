package com.synolix.walkingmoney.modules.home

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.common.LuckyActivity
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.CommonChooseAlert
import com.synolix.walkingmoney.modules.goal.ReachGoalActivity
import com.synolix.walkingmoney.modules.home.alert.ApkProgressDialogFragment
import com.synolix.walkingmoney.modules.home.alert.CheckInAlert
import com.synolix.walkingmoney.modules.home.alert.GetRandomCoinSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.WXShareAlert
import com.synolix.walkingmoney.modules.home.view.ActivityAdapter
import com.synolix.walkingmoney.modules.home.view.TaskAdapter
import com.synolix.walkingmoney.modules.hundredmatch.HundredmatchActivity
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity
import com.synolix.walkingmoney.modules.tigermachine.TigerMachineActivity
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.TaskRequest
import com.synolix.walkingmoney.network.WithdrawRequest
import com.synolix.walkingmoney.walk.StepsRefreshedEvent
import com.synolix.walkingmoney.walk.WalkManager
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject
import org.xxtea.XXTEA

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.util.Calendar

/**
 * 首页：当前金币、折合金额与今日步数（含赠送的虚拟步数）及步数金币，随机金币气泡，活动栏（签到、抽奖等），
 * 打卡提现进度，任务列表与信息流广告
 */
class HomeFragment : Fragment() {

    /**
     * 随机金币气泡：所在位置（0-3）与金币数
     */
    class RandomCoins(val position: Int, val coins: Int)

    /**
     * Set in onAttach; the cast throws if the host is not a BaseActivity.
     */
    internal lateinit var activity: BaseActivity

    val handler = Handler(Looper.getMainLooper())

    val randomCoinAdPlacement = WPAdConfig.AD_PLACEMENT_EXPRESS

    lateinit var activityAdapter: ActivityAdapter

    private lateinit var taskAdapter: TaskAdapter

    /**
     * 赠送的虚拟步数，计入首页步数与步数金币
     */
    var stepVirCount = 0

    private val taskRequest = NetworkManager.retrofit.create(TaskRequest::class.java)
    private val withdrawRequest = NetworkManager.retrofit.create(WithdrawRequest::class.java)

    private val randomCoinsList = ArrayList<RandomCoins>()
    private val bubbleIds = intArrayOf(R.id.randomCoin0, R.id.randomCoin1, R.id.randomCoin2, R.id.randomCoin3)

    // 步数金币配置，stepsPerCoin 为 0 表示还没有取到
    private var stepsPerCoin = 0
    /**
     * Steps already turned into coins today, as reported by the server.
     */
    private var convertedSteps = 0
    private var maxSteps = 0

    override fun onAttach(context: Context) {
        super.onAttach(context)
        activity = context as BaseActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read once per fragment creation; a later change to the stored count shows only after the
        // fragment is created again.
        stepVirCount = MMKV.defaultMMKV().getInt(MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val beans = listOf(
            ActivityBean(ActivityAdapter.ACTIVITY_CHECKIN_ID, R.drawable.anim_home_check_in, "立即签到", 60),
            ActivityBean(ActivityAdapter.ACTIVITY_LUCKY, R.drawable.anim_home_lucky, "幸运抽奖", 50),
            ActivityBean(ActivityAdapter.ACTIVITY_TIGER, R.drawable.anim_home_tiger, "老虎机", 40),
            ActivityBean(ActivityAdapter.ACTIVITY_MORNING_EVENING, R.drawable.anim_home_morning_evening, "早晚打卡", 30),
            ActivityBean(ActivityAdapter.ACTIVITY_REAWRD_100, R.drawable.anim_home_hundred, "百元大奖", 20),
            ActivityBean(ActivityAdapter.ACTIVITY_REACH_GOAL, R.drawable.anim_home_reach_goal, "达标赛", 10)
        ).sortedWith(WeightDescendingComparator())
        activityAdapter = ActivityAdapter(activity, beans)
        activityAdapter.refreshCount()
        activityAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int, itemView: View) {
                onActivityClicked(position)
            }
        })
        view.findViewById<RecyclerView>(R.id.activityRecyclerView).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = activityAdapter
        }

        taskAdapter = TaskAdapter(taskList)
        taskAdapter.setOnItemClickListener(TaskItemClickListener(this))
        view.findViewById<RecyclerView>(R.id.taskRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // Nested scrolling off so the task list moves with the enclosing page instead of
            // scrolling on its own.
            isNestedScrollingEnabled = false
            adapter = taskAdapter
        }

        view.findViewById<View>(R.id.stepAddButton).setOnClickListener(StepAddClickListener(this))
        view.findViewById<View>(R.id.stepCoinsButton).setOnClickListener { getStepCoins(true) }
        for (i in bubbleIds.indices) {
            // Looks up by bubble slot at click time, so a tap claims whatever the latest list
            // holds there; an empty slot does nothing.
            view.findViewById<View>(bubbleIds[i]).setOnClickListener { bubble ->
                randomCoinsList.firstOrNull { it.position == i }?.let { getRandomCoins(bubble, it, true) }
            }
        }

        if (WPAdConfig.isAdEnabled()) {
            // 广告回来时页面可能已销毁，用先判断 view 是否还在的那个回调
            WPExpressAdManager.loadAd(com.synolix.walkingmoney.modules.walkwhole.ExpressAdLoadListener(this), activity)
        }
        refreshCoinsInfo()
        refreshSteps(WalkManager.getTodaySteps())
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws on a second register of the same subscriber, so it is guarded; onResume
        // refreshes steps to cover events missed while stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        refreshCoinsInfo()
        refreshSteps(WalkManager.getTodaySteps())
        activityAdapter.setCheckInTitle(checkInState())
        taskAdapter.startTaskButtonAnimation()
        requestTaskInfo()
        requestRandomCoins()
        requestStepsWithdrawInfo()
        requestCheckWithDrawInfo()
    }

    override fun onPause() {
        super.onPause()
        taskAdapter.cancelTaskButtonAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A null token removes every pending callback and message, so nothing posted runs against
        // a destroyed view.
        handler.removeCallbacksAndMessages(null)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepsRefreshed(event: StepsRefreshedEvent) {
        refreshSteps(event.steps)
    }

    fun refreshCoinsInfo() {
        val view = view ?: return
        view.findViewById<TextView>(R.id.coinsTextView).text = UserManager.coins.toString()
        view.findViewById<TextView>(R.id.moneyTextView).text = "约${UserManager.getMoney()}元"
    }

    private fun refreshSteps(steps: Int) {
        // Shown steps include the given virtual steps, e.g. 4200 walked + 1000 given shows 5200.
        view?.findViewById<TextView>(R.id.stepsTextView)?.text = (steps + stepVirCount).toString()
        refreshStepCoins()
    }

    private fun toast(msg: String) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * 加密参数：在参数后加上秒级时间戳
     */
    private fun encrypt(params: String): String {
        // "isdouble=0" is encrypted as "isdouble=0&timestamp=<seconds>"; a null result is sent as
        // an empty string.
        return XXTEA.encryptToBase64String("$params&timestamp=${System.currentTimeMillis() / 1000}", XXTEA_KEY) ?: ""
    }

    // ---------- 签到与活动栏 ----------

    /**
     * 0 未签到；1 已签到可翻倍（有广告时）；2 已签到
     */
    private fun checkInState(): Int {
        val userInfo = UserManager.userInfo
        return when {
            // No user info counts as not checked in.
            userInfo == null || userInfo.dailycheckstatus == 0 -> ActivityAdapter.CHECKIN_STATE_NO
            // Without ads the double cannot be claimed, so the state shows as fully checked in.
            userInfo.doubledailycheckstatus == 0 && WPAdConfig.isAdEnabled() -> ActivityAdapter.CHECKIN_STATE_CHECKED_NO_DOUBLE
            else -> ActivityAdapter.CHECKIN_STATE_CHECKED
        }
    }

    private fun onActivityClicked(activityId: Int) {
        when (activityId) {
            ActivityAdapter.ACTIVITY_CHECKIN_ID -> when (checkInState()) {
                ActivityAdapter.CHECKIN_STATE_NO -> autoCheck(0)
                ActivityAdapter.CHECKIN_STATE_CHECKED_NO_DOUBLE -> loadVideoAd(AutoCheckAction(this))
                else -> toast("今日已签到")
            }
            ActivityAdapter.ACTIVITY_LUCKY -> LuckyActivity.startActivity(activity)
            ActivityAdapter.ACTIVITY_TIGER -> TigerMachineActivity.startActivity(activity)
            ActivityAdapter.ACTIVITY_MORNING_EVENING -> MorningEveningActivity.startActivity(activity,
                if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12) MorningEveningActivity.FLAG_MORNING_EVENING_MORNING
                else MorningEveningActivity.FLAG_MORNING_EVENING_EVENING)
            ActivityAdapter.ACTIVITY_REAWRD_100 -> HundredmatchActivity.startActivity(activity)
            ActivityAdapter.ACTIVITY_REACH_GOAL -> ReachGoalActivity.startActivity(activity)
        }
    }

    /**
     * 每日签到，isDouble 为 1 时领取签到翻倍
     */
    fun autoCheck(isDouble: Int) {
        taskRequest.checkSign(UserManager.authorization, encrypt("isdouble=$isDouble"))
            .enqueue(HomeFragmentAutoCheck(this, isDouble, "dailychecksecurity"))
    }

    fun showCheckinAlert(incCoins: Int, doubleCoinsEnable: Int) {
        // Nothing is shown over an activity that is finishing.
        if (activity.isFinishing) return
        val alert = CheckInAlert(activity, incCoins, doubleCoinsEnable)
        alert.setDoubleCoinButtonClickedListener { _, _ -> loadVideoAd(AutoCheckAction(this)) }
        alert.ownerActivity = activity
        alert.show()
    }

    /**
     * 激励视频，只有验证奖励后才回调 verifyListener；看完后打卡提现进度随之刷新
     */
    fun loadVideoAd(verifyListener: () -> Unit) {
        WPRewardVideoAdManager.loadAd(RewardVideoLoadListener(this) {
            verifyListener()
            // The check-in withdraw progress is asked for only while the fragment's view exists.
            if (view != null) requestCheckWithDrawInfo()
        }, activity)
    }

    // ---------- 任务 ----------

    fun requestTaskInfo() {
        taskRequest.getTaskList(UserManager.authorization).enqueue(object : CustomCallback("tasklist") {
            override fun onResponseSucceed(data: Any) {
                // The list is filled in place so the adapter keeps the same list object; a null
                // parse leaves the old tasks.
                val tasks = Gson().fromJson(data.toString(), Array<Task>::class.java) ?: return
                taskList.clear()
                taskList.addAll(tasks)
                // Guarded because this method is public and the reply can come before the adapter
                // is set.
                if (this@HomeFragment::taskAdapter.isInitialized) taskAdapter.notifyDataSetChanged()
            }
        })
    }

    /**
     * 领取任务金币；带上今日步数，走路任务以此判断是否达标
     */
    fun getTaskCoins(task: Task, isDouble: Int) {
        taskRequest.fetchtaskCoinsSign(UserManager.authorization,
            encrypt("isdouble=$isDouble&taskid=${task.id}&steps=${WalkManager.getTodaySteps()}"))
            .enqueue(TaskCoinsCallback(this, isDouble, task, "fetchtaskcoinssecurity"))
    }

    fun getRedPacket(task: Task, isDouble: Int) {
        taskRequest.fetchtaskCoinsSign(UserManager.authorization, encrypt("isdouble=$isDouble&taskid=${task.id}"))
            .enqueue(HomeFragmentGetRedPacket(this, task, "fetchtaskcoinssecurity"))
    }

    fun downLoadApk(url: String) {
        ApkProgressDialogFragment.ApkProgressDialogBuilder(false, url)
            .build(activity.supportFragmentManager.beginTransaction())
    }

    /**
     * 邀请好友：邀请文字复制到剪贴板后打开微信；未登录先去登录
     */
    fun showWXInviteAlert(listener: (() -> Unit)? = null) {
        if (!UserManager.isLogin()) {
            ToLoginManager.startLoginActivity(activity)
            return
        }
        val code = UserManager.userInfo?.invitationCode
        val alert = WXShareAlert(activity,
            "走路就能赚钱，帮我点一下，咱俩都有钱，当天提现！我的邀请码：$code http://invite.stepapp.example/#/downapp?code=$code")
        if (listener != null) {
            alert.setPasteButtonListener(listener)
        }
        alert.show()
    }

    // ---------- 随机金币 ----------

    private fun requestRandomCoins() {
        taskRequest.getRandomCoinsInfo(UserManager.authorization).enqueue(object : CustomCallback("activecoinslist") {
            override fun onResponseSucceed(data: Any) {
                val view = view ?: return
                val list = Gson().fromJson(data.toString(), Array<RandomCoins>::class.java) ?: return
                randomCoinsList.clear()
                randomCoinsList.addAll(list)
                for (i in bubbleIds.indices) {
                    val bubble = view.findViewById<TextView>(bubbleIds[i])
                    val randomCoins = randomCoinsList.firstOrNull { it.position == i }
                    // INVISIBLE rather than GONE so the other bubbles keep their places in the
                    // layout.
                    bubble.visibility = if (randomCoins == null) View.INVISIBLE else View.VISIBLE
                    bubble.text = if (randomCoins == null) "" else "${randomCoins.coins}\n金币"
                }
            }
        })
    }

    /**
     * 领取气泡金币；isCheckLimit 为 true 时先看今日是否超过上限，超过后可看视频继续领取
     */
    fun getRandomCoins(randomCoinsBubble: View, randomCoins: RandomCoins, isCheckLimit: Boolean) {
        // The limit is checked against the coins of the bubble about to be claimed.
        if (isCheckLimit && GetCoinsLimitHelper.isLimitToGetRandomCoins(randomCoins.coins)) {
            if (WPAdConfig.isAdEnabled()) {
                val alert = CommonChooseAlert(activity, "今日金币已达上限",
                    "今日已领${GetCoinsLimitHelper.getRandomCoinsCountLimit()}金币，看视频可继续领取", "明天再来", "看视频领取")
                alert.setEnsureButtonListener(HomeFragmentGetRandomCoins(this, randomCoinsBubble, randomCoins))
                alert.show()
            } else {
                toast("今日金币已达上限，明天再来吧")
            }
            return
        }
        // Hidden and removed before the request, so a quick second tap cannot claim the same
        // bubble again.
        randomCoinsBubble.visibility = View.INVISIBLE
        randomCoinsList.remove(randomCoins)
        executeRandomCoin(0, randomCoins.position)
    }

    /**
     * 领取气泡金币（isDouble 为 1 时领取翻倍），回复处理完后取回该位置新长出的气泡
     */
    fun executeRandomCoin(isDouble: Int, position: Int) {
        taskRequest.getRandomCoinsSign(UserManager.authorization, encrypt("position=$position&isdouble=$isDouble"))
            .enqueue(thenRefresh(HomeFragmentExecuteRandomCoin(this, position, "fetchactivecoinssecurity")) { requestRandomCoins() })
    }

    /**
     * callback 处理完回复后（页面还在时）再执行 refresh
     */
    private fun thenRefresh(callback: Callback<ResponseBody>, refresh: () -> Unit) = object : Callback<ResponseBody> by callback {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // The callback goes first so its handling is done before the refresh request starts.
            callback.onResponse(call, response)
            if (view != null) refresh()
        }
    }

    fun showRandomCoinSuccessAlert(coins: Int, isDouble: Int, adPlacement: String, doubleListener: () -> Unit) {
        val alert = GetRandomCoinSuccessAlert(activity, coins, isDouble, adPlacement)
        alert.setDoubleCoinButtonClickedListener(doubleListener)
        alert.ownerActivity = activity
        alert.show()
    }

    // ---------- 步数金币 ----------

    private fun totalSteps(): Int = WalkManager.getTodaySteps() + stepVirCount

    /**
     * 本次可换金币的步数：今日步数（不超过每日上限）减去已换过的，一次最多 getOnceStepsWithdrawLimit 步
     */
    private fun stepsToWithdraw(): Int =
        minOf(minOf(totalSteps(), maxSteps) - convertedSteps, GetCoinsLimitHelper.getOnceStepsWithdrawLimit())

    private fun refreshStepCoins() {
        val button = view?.findViewById<TextView>(R.id.stepCoinsButton) ?: return
        // Integer division, e.g. 1000 steps at 300 per coin gives 3; a zero or negative amount
        // shows the walk-more text.
        val coins = if (stepsPerCoin > 0) stepsToWithdraw() / stepsPerCoin else 0
        button.text = if (coins > 0) "领取${coins}金币" else "多走走再来领"
    }

    fun requestStepsWithdrawInfo() {
        // Redrawn with the old config first; the button is redrawn again when the new config
        // arrives.
        refreshSteps(WalkManager.getTodaySteps())
        taskRequest.getCoinsConfigInfo(UserManager.authorization).enqueue(object : CustomCallback("stepcoinsconfig") {
            override fun onResponseSucceed(data: Any) {
                val json = data as? JSONObject ?: return
                // optInt gives 0 for a missing key, which keeps claims disabled as "not fetched".
                stepsPerCoin = json.optInt("stepspercoin")
                convertedSteps = json.optInt("convertedsteps")
                maxSteps = json.optInt("maxsteps")
                refreshStepCoins()
            }
        })
    }

    /**
     * 领取步数金币；每天第一次直接领取，之后 isCheckVideo 为 true 时（有广告）先看视频
     */
    fun getStepCoins(isCheckVideo: Boolean) {
        // Taps are ignored until the config has arrived.
        if (stepsPerCoin <= 0) return
        val stepInc = stepsToWithdraw()
        if (stepInc < stepsPerCoin) {
            toast("步数不足，多走几步再来领取吧")
            return
        }
        // convertedSteps > 0 means a claim was already made today, so only the first daily claim
        // skips the video.
        if (isCheckVideo && convertedSteps > 0 && WPAdConfig.isAdEnabled()) {
            HomeFragmentGetStepCoins(this).invoke()
            return
        }
        // The amount is fixed here; the reply handler is given this same stepInc.
        executeStepCoin(0, stepInc)
    }

    fun executeStepCoin(isDouble: Int, stepInc: Int) {
        taskRequest.getStepCoinsSign(UserManager.authorization,
            encrypt("isdouble=$isDouble&steps=$stepInc&totalsteps=${totalSteps()}"))
            .enqueue(thenRefresh(HomeFragmentExecuteStepCoin(this, stepInc, "fetchstepcoinssecurity")) { requestStepsWithdrawInfo() })
    }

    // ---------- 打卡提现 ----------

    private fun requestCheckWithDrawInfo() {
        withdrawRequest.getCheckWithdrawInfo(UserManager.authorization)
            .enqueue(HomeFragmentGetCheckWithDrawInfo(this, "checkwithdrawinfo"))
    }

    fun uploadTodayRedCheckStatus() {
        withdrawRequest.uploadCheckWithdrawInfo(UserManager.authorization).enqueue(object : CustomCallback("finishcheckwithdraw") {
            override fun onResponseSucceed(data: Any) {
                // Refreshed only while the view exists, so the reply never updates a destroyed
                // view.
                if (view != null) requestCheckWithDrawInfo()
            }
        })
    }

    companion object {
        const val MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT = "MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT"
        /**
         * Shared by every encrypted request parameter in this fragment.
         */
        private const val XXTEA_KEY = "YOUR_XXTEA_KEY"

        /**
         * 任务列表，TaskAdapter 与 TaskItemClickListener 共用
         */
        val taskList = ArrayList<Task>()
    }
}
