/*
 * Applies the withdraw check-in status reply to the fragment's red check layout. The showstatus
 * value sets whether the layout is visible, and todayfinishstatus picks the progress text. A
 * locally stored count of today's reward videos feeds the progress text and decides whether
 * today's status is uploaded. Clicking the layout opens a RedCheckAlert with today's status and
 * the number of check-in days.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.modules.home.alert.RedCheckAlert
import com.synolix.walkingmoney.network.CustomCallback
import com.tencent.mmkv.MMKV
import org.json.JSONObject

class GetCheckWithDrawInfoCallback(
    private val fragment: EarnOneFragment,
    code: String
) : CustomCallback(code) {


    override fun onResponseSucceed(data: Any) {
        // The reply may arrive after the fragment's view is gone; nothing is shown then.
        if (fragment.view == null) return
        val jsonObject = data as? JSONObject

        jsonObject?.let {
            // getInt throws a JSONException when a key is missing, so the reply must contain all
            // three fields.
            val showstatus = it.getInt("showstatus")
            val todayfinishstatus = it.getInt("todayfinishstatus")
            val checkdays = it.getInt("checkdays")
            if (showstatus == 1){
                val redCheckLayout= fragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout)
                redCheckLayout.visibility = View.VISIBLE

                // 显示打卡提现进度
                if (todayfinishstatus == 1) {
                    val redWithdrawInfo =
                        fragment.requireView().findViewById<TextView>(R.id.redWithdrawInfo)
                    redWithdrawInfo.text = "今日已完成"
                } else {
                    val redWithdrawInfo =
                        fragment.requireView().findViewById<TextView>(R.id.redWithdrawInfo)
                    // Progress comes from the local MMKV counter, not from the reply; for example,
                    // a count of 7 shows 打卡提现7/10.
                    redWithdrawInfo.text =
                        "打卡提现" + MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0) + "/" + 10
                }
            }else{
                val redCheckLayout= fragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout)
                redCheckLayout.visibility = View.GONE
            }

            // 判断当天任务是否完成
            val todayWatchAdFini = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0) == 10
            // The upload happens only when the server has not marked today finished and the local
            // count equals exactly 10; a count of 11 does not trigger it.
            if (todayfinishstatus == 0 && todayWatchAdFini) {
                fragment.uploadTodayRedCheckStatus()
            }

            fragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout)
                .setOnClickListener {
                    // 红包打卡弹框
                    val redCheckAlert =
                        RedCheckAlert(fragment.activity, todayfinishstatus, checkdays)
                    redCheckAlert.show()
                }
        }
    }

}
