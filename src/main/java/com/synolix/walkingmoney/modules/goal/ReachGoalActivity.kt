package com.synolix.walkingmoney.modules.goal

import android.content.Context
import android.os.Bundle

import com.google.gson.Gson
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.HorizonalTwoTabBar
import com.synolix.walkingmoney.modules.goal.alert.CommonNoticeAlert
import com.synolix.walkingmoney.modules.goal.alert.CompetitionApplySuccessAlert
import com.synolix.walkingmoney.modules.goal.alert.LoseGoalAlert
import com.synolix.walkingmoney.modules.goal.alert.ReachGoalAlert
import com.synolix.walkingmoney.modules.goal.data.ReachResultInfo
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.ReachGoalRequest
import com.synolix.walkingmoney.walk.StepsRefreshedEvent
import com.synolix.walkingmoney.walk.WalkManager
import com.priroto.walkerpal.modules.goal.data.CompetitionInfo
import kotlinx.android.synthetic.main.activity_reach_goal.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 达标赛：3000步赛（type 1）和8000步赛（type 2），每种每天一期。
 * 今天这期进行中（报过名的用今天的步数冲目标），明天那期报名中；进入页面时上报今天的步数，
 * 昨天的比赛有结果时弹出达标（领取平分的奖金）或未达标的弹窗。
 */
class ReachGoalActivity : BaseActivity() {

    companion object {
        /**
         * These values are sent to the server as the competition type and passed on to the result
         * and apply screens.
         */
        const val TYPE_3000 = 1
        const val TYPE_8000 = 2
        // 比赛结果的状态：3 未达标，4 已达标（待领取），5 已领取
        const val STATUS_REACHED = 4

        fun startActivity(context: Context?) {
            context?.startActivity(SingleTopIntent(context, ReachGoalActivity::class.java))
        }
    }

    private val request: ReachGoalRequest = NetworkManager.retrofit.create(ReachGoalRequest::class.java)
    private var type = TYPE_3000
    private var current: CompetitionInfo? = null
    private var next: CompetitionInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reach_goal)
        backBtn.setOnClickListener { finish() }
        ruleBtn.setOnClickListener { ImageRulesActivity.startActivity(this, "达标赛规则", R.drawable.ic_reach_goal_rule) }
        detailRuleBtn.setOnClickListener { RaceRulesActivity.startActivity(this) }
        recordBtn.setOnClickListener { CompetitionResultActivity.startActivity(this, type) }
        signUpBtn.setOnClickListener { signUp() }
        reachTab.initData("3000步赛", "8000步赛")
        reachTab.setBarClickListener(object : HorizonalTwoTabBar.MultBarClickListener {
            override fun onMultBarClick(chooseTab: Int) {
                type = if (chooseTab == HorizonalTwoTabBar.MultChooseTab.BAR_ONE) TYPE_3000 else TYPE_8000
                // Cleared so progress and sign-up do not act on the other type's competitions
                // while the new request is in flight.
                current = null
                next = null
                getCompetitionInfo()
            }
        })
        EventBus.getDefault().register(this)
        // Asked once per creation, not on every resume.
        getYesterdayResult()
    }

    override fun onResume() {
        super.onResume()
        // On every resume, so today's steps are reported again and the sign-up state is fresh
        // after coming back from another screen.
        getCompetitionInfo()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStepsRefreshedEvent(event: StepsRefreshedEvent) {
        // Does nothing until the competition info has arrived.
        showProgress()
    }

    /**
     * 本期和下期的信息，同时上报今天的步数。切换了比赛种类后才回来的结果不用。
     */
    private fun getCompetitionInfo() {
        // Captured so a reply for a tab the user has since left is dropped.
        val askedType = type
        request.getCompetitionInfo(UserManager.authorization, askedType, WalkManager.getTodaySteps())
            .enqueue(object : CustomCallback("CompetitionInfo") {
                override fun onResponseSucceed(data: Any) {
                    val list = data as? JSONArray ?: return
                    // Index 0 is today's running competition, index 1 tomorrow's open one; a
                    // shorter list or a non-array reply leaves the previous values in place.
                    if (askedType != type || list.length() < 2) return
                    current = Gson().fromJson(list.getJSONObject(0).toString(), CompetitionInfo::class.java)
                    next = Gson().fromJson(list.getJSONObject(1).toString(), CompetitionInfo::class.java)
                    showInfo()
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    showToast(this@ReachGoalActivity, msg)
                }
            })
    }

    private fun showInfo() {
        // Both periods are needed; with either missing nothing is updated.
        val current = current ?: return
        val next = next ?: return
        val kind = if (type == TYPE_3000) "3000步达标赛" else "8000步达标赛"
        currentTitle.text = "${current.day}期$kind 进行中"
        currentInfo.text = "奖池：${current.total_prize}金币   参赛：${current.singup_numner}人   已达标：${current.reach_numner}人"
        nextTitle.text = "${next.day}期$kind 报名中"
        nextInfo.text = "奖池：${next.total_prize}金币   已报名：${next.singup_numner}人   预计可得：${next.expect_coin}金币"
        nextTime.text = "比赛时间：${timeText(next.start_time)} - ${timeText(next.end_time)}"
        // is_signup 1 means already enrolled; the button is disabled so the same period cannot be
        // joined twice.
        val enrolled = next.is_signup == 1
        signUpBtn.text = if (enrolled) "已报名" else "免费报名"
        signUpBtn.isEnabled = !enrolled
        showProgress()
    }

    /**
     * 今天的步数对本期目标的进度
     */
    private fun showProgress() {
        val current = current ?: return
        val steps = WalkManager.getTodaySteps()
        stepsText.text = "今日步数：$steps/${current.reachsteps}"
        stepsProgress.max = current.reachsteps
        // Clamped to the target, e.g. 3500 steps on a 3000 goal shows a full bar, not overflow.
        stepsProgress.progress = Math.min(steps, current.reachsteps)
        currentState.text = when {
            // Checked first, so a user who walked past the goal without joining this period is not
            // told it is reached.
            current.is_signup != 1 -> "未参加本期，报名下期明天开赛"
            steps >= current.reachsteps -> "已达标，今天结束后平分奖池"
            else -> "还差${current.reachsteps - steps}步达标"
        }
    }

    private fun signUp() {
        val next = next ?: return
        // Captured so the success alert shows the type that was enrolled, even if the tab changed
        // before the reply.
        val signedType = type
        request.enrolCompetition(UserManager.authorization, next.id).enqueue(object : CustomCallback("EnrolCompetition") {
            override fun onResponseSucceed(data: Any) {
                CompetitionApplySuccessAlert(
                    this@ReachGoalActivity, next.day, signedType, next.start_time, next.end_time, timeText(next.end_time)
                ).show()
                // Refreshed on success and on error alike, so the button follows the server's
                // sign-up state.
                getCompetitionInfo()
            }

            override fun onErrorMsg(msg: String, code: Int) {
                CommonNoticeAlert(this@ReachGoalActivity, msg).show()
                getCompetitionInfo()
            }
        })
    }

    /**
     * 昨天的结果还没领取时去领取；弹窗关掉后再问一次，另一种比赛的结果接着弹出
     */
    private fun getYesterdayResult() {
        request.getYesterdayResult(UserManager.authorization).enqueue(object : CustomCallback("YesterdayResult") {
            override fun onResponseSucceed(data: Any) {
                // No dialog is shown on an activity that is finishing.
                if (data !is JSONObject || isFinishing) return
                val result = Gson().fromJson(data.toString(), ReachResultInfo::class.java)
                // Only a result the server marks for display and not yet claimed is fetched.
                if (result.showstatus == 1 && result.is_get == 0) {
                    fetchResult(result)
                }
            }
        })
    }

    private fun fetchResult(result: ReachResultInfo) {
        request.fetchResult(UserManager.authorization, result.id).enqueue(object : CustomCallback("FetchResult") {
            override fun onResponseSucceed(data: Any) {
                if (isFinishing) return
                // Any status other than 4 shows the lose alert.
                if (result.status == STATUS_REACHED) {
                    // A JSONObject reply always wins, and optInt gives 0 when "coins" is absent;
                    // get_coin is used only for a reply that is not a JSONObject.
                    val coins = (data as? JSONObject)?.optInt("coins") ?: result.get_coin
                    // The local balance is raised at once, without waiting for a new user fetch.
                    UserManager.coins += coins
                    val alert = ReachGoalAlert(this@ReachGoalActivity, coins, result.total_prize, result.reach_numner)
                    // Each dismissal asks again; the chain ends once the server returns no
                    // unclaimed result to show.
                    alert.setOnCoinDialogDismissListener { getYesterdayResult() }
                    alert.show()
                } else {
                    val alert = LoseGoalAlert(this@ReachGoalActivity)
                    alert.setOnCoinDialogDismissListener { getYesterdayResult() }
                    alert.show()
                }
            }

            override fun onErrorMsg(msg: String, code: Int) {
                showToast(this@ReachGoalActivity, msg)
            }
        })
    }

    /**
     * 服务器的时间是秒
     */
    private fun timeText(seconds: Long): String {
        // Multiplied by 1000 because Date takes milliseconds; shown in the device's time zone.
        return SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(Date(seconds * 1000))
    }
}
