/*
 * Routes a click on a home task row to that task's action, chosen by its code from the shared
 * HomeFragment.taskList at the clicked position. Tasks that need login send logged-out users to
 * the login screen first. Depending on the code, a click opens another screen, claims coins at
 * once through getTaskCoins with isDouble 0, or holds the claim behind a rewarded video, a WeChat
 * invite, a status check or today's step count. Codes not listed do nothing.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View
import android.widget.Toast
import com.iBookStar.views.YmConfig
import com.synolix.walkingmoney.common.GameCenterActivity
import com.synolix.walkingmoney.common.LuckyActivity
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.CommonChooseAlert
import com.synolix.walkingmoney.modules.goal.ReachGoalActivity
import com.synolix.walkingmoney.modules.hundredmatch.HundredmatchActivity
import com.synolix.walkingmoney.modules.login.PhoneNumOperationActivity
import com.synolix.walkingmoney.modules.me.InviteCodeActivity
import com.synolix.walkingmoney.modules.tigermachine.TigerMachineActivity
import com.synolix.walkingmoney.walk.WalkManager
import com.synolix.walkwhole.wxapi.WXManager

/**
 * 任务item点击事件
 */
class TaskItemClickListener(private val fragment: HomeFragment) : OnItemClickListener {
    override fun onClick(position: Int, itemView: View) {
        // position is used as a direct index, so it must fall within taskList's bounds.
        val task = HomeFragment.taskList[position]
        // Only tasks with needlogin equal to 1 are held back; logged-in users and all other tasks
        // go on to the code switch.
        if (!UserManager.isLogin() && task.needlogin == 1) {
            ToLoginManager.startLoginActivity(fragment.activity)
            return
        }
        when (task.code) {
            "KXSZJB" ->//看小说赚金币
                YmConfig.openReader()
            "BYDJS" ->
                HundredmatchActivity.startActivity(fragment.activity)
            "SRHYYQM" ->//输入好友邀请码
                if (task.status == 1) {
                    // With status 1 the click claims the reward directly. Any other status sends
                    // the user off to complete the task instead.
                    fragment.getTaskCoins(task, 0)
                } else {
                    fragment.startActivity(SingleTopIntent(fragment.activity, InviteCodeActivity::class.java))
                }
            "BDWXH" ->//绑定微信号
                if (task.status == 1) {
                    fragment.getTaskCoins(task, 0)
                } else {
                    // This only starts the binding. The reward is claimed on a later click, once
                    // the task's status is 1.
                    WXManager.tryToBind(fragment.activity)
                }
            "BDSJH" ->//绑定手机号
                if (task.status == 1) {
                    fragment.getTaskCoins(task, 0)
                } else {
                    fragment.activity?.startActivity(SingleTopIntent(fragment.activity, PhoneNumOperationActivity::class.java).putExtra("EXTRA_BIND_PHONE_NUM", true))
                }
            "DBSJL" ->//达标奖励金
                ReachGoalActivity.startActivity(fragment.activity)
            "WYXZJB" ->//玩游戏赚金币
                GameCenterActivity.startActivity(fragment.activity)
            "KSPZJB"//看视频赚金币
            -> fragment.loadVideoAd {
                //视频激励广告回调
                fragment.getTaskCoins(task, 0)
            }
            "XRHB" ->//新人红包
                fragment.getRedPacket(task, 0)
            "XZZLLQ" -> {
                val alert = CommonChooseAlert(fragment.activity, task.title, task.desc, "放弃领取", "领取金币")
                // The APK download starts only from the alert's ensure button, the one labelled to
                // claim coins.
                alert.setEnsureButtonListener { fragment.downLoadApk(task.downloadurl) }
                alert.show()
            }
            "ZLDD2000B" -> if (WalkManager.getTodaySteps() >= 2000) {//走路得到2000步
                // The threshold is inclusive: exactly 2000 steps today qualifies, while 1999 shows
                // the not-reached toast. The 6000, 10000 and 20000 tasks below work the same way.
                fragment.getTaskCoins(task, 0)
            } else {
                Toast.makeText(fragment.context, "步数还没有达标", Toast.LENGTH_SHORT).show()
            }
            "ZLDD6000B" -> if (WalkManager.getTodaySteps() >= 6000) {//走路得到6000步
                fragment.getTaskCoins(task, 0)
            } else {
                Toast.makeText(fragment.context, "步数还没有达标", Toast.LENGTH_SHORT).show()
            }
            "ZLDD10000B" -> if (WalkManager.getTodaySteps() >= 10000) {//走路得到10000步
                fragment.getTaskCoins(task, 0)
            } else {
                Toast.makeText(fragment.context, "步数还没有达标", Toast.LENGTH_SHORT).show()
            }
            "ZLDD20000B" -> if (WalkManager.getTodaySteps() >= 20000) {//走路得到20000步
                fragment.getTaskCoins(task, 0)
            } else {
                Toast.makeText(fragment.context, "步数还没有达标", Toast.LENGTH_SHORT).show()
            }
            "FXHYZJB" ->//分享好友赚金币
                fragment.showWXInviteAlert {
                    //微信邀请回调
                    fragment.getTaskCoins(task, 0)
                }
            "LHJ" ->//老虎机
                TigerMachineActivity.startActivity(fragment.activity)
            "XYDCJ" ->//幸运大抽奖
                LuckyActivity.startActivity(fragment.activity)
            "YQHY" ->//邀请好友
                fragment.showWXInviteAlert()
        }
    }
}
