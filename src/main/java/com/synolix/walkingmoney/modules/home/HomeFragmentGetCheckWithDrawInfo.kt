/*
 * Applies the check-in withdrawal status from the reply to the home view. showstatus decides
 * whether the red check layout is visible. todayfinishstatus picks between a fixed done label and
 * today's reward-video count out of 10, which is read from MMKV. When today is unfinished and that
 * count is exactly 10, the fragment uploads today's status, and a click on the layout opens a
 * RedCheckAlert built from the same reply.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.modules.home.alert.RedCheckAlert
import com.synolix.walkingmoney.network.CustomCallback
import com.tencent.mmkv.MMKV
import org.json.JSONObject

class HomeFragmentGetCheckWithDrawInfo(private val fragment: HomeFragment, requestName: String) :
    CustomCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        // The reply may arrive after the fragment's view is gone; nothing is shown then.
        if (fragment.view == null) return
        val json = data as? JSONObject
        if (json != null) {
            // All three keys are read with getInt, so each must be present as a number; a null or
            // non-JSON reply changes nothing.
            val showStatus = json.getInt("showstatus")
            val todayStatus = json.getInt("todayfinishstatus")
            val checkDays = json.getInt("checkdays")
            if (showStatus == 1) {
                val redCheckLayout = fragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout)
                redCheckLayout.visibility = View.VISIBLE
                if (todayStatus == 1) {
                    val redWithdrawInfo = fragment.requireView().findViewById<TextView>(R.id.redWithdrawInfo)
                    redWithdrawInfo.text = "今日已完成"
                } else {
                    val redWithdrawInfo = fragment.requireView().findViewById<TextView>(R.id.redWithdrawInfo)
                    val todayAd = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
                    redWithdrawInfo.text = "打卡提现${todayAd}/10"
                }
            } else {
                val redCheckLayout = fragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout)
                redCheckLayout.visibility = View.GONE
            }
            // Report today's check-in once ten reward videos have been watched
            if (todayStatus == 0) {
                // The test is equality, so a count of 9 or of 11 does not trigger the upload.
                if (MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0) == 10) {
                    fragment.uploadTodayRedCheckStatus()
                }
            }

            val redCheckLayout = fragment.requireView().findViewById<LinearLayout>(R.id.redCheckLayout)
            // The listener is set whether or not the layout is visible, and it captures this
            // reply's todayStatus and checkDays.
            redCheckLayout.setOnClickListener {
                val alert = RedCheckAlert(
                    fragment.activity,
                    todayStatus, checkDays
                )
                alert.show()
            }

        }
    }
}
