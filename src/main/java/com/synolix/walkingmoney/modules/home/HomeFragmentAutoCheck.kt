/*
 * Handles the reply to a daily check-in request, plain or doubled. On success it credits the
 * granted coins to UserManager, marks the matching check-in flag on the user info, sets the
 * check-in title, refreshes the coin display and posts the check-in alert to run 1000 ms later.
 */
package com.synolix.walkingmoney.modules.home

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.view.ActivityAdapter
import com.synolix.walkingmoney.network.SignedCallback
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

class HomeFragmentAutoCheck(private val fragment: HomeFragment, private val isDouble: Int, requestName: String) :
    SignedCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        val json = data as? JSONObject
        // A missing or non-JSON reply counts as 0 coins and 0 for isdouble.
        val incCoins = json?.optInt("coins") ?: 0
        val doubleCoinsEnable = json?.optInt("isdouble") ?: 0
        UserManager.coins += incCoins
        // An isDouble of 0 marks the first check-in, so the title shows the state without the
        // double; any other value marks the doubled check-in as done.
        if (this.isDouble == 0) {
            UserManager.userInfo?.dailycheckstatus = 1
            fragment.activityAdapter.setCheckInTitle(ActivityAdapter.CHECKIN_STATE_CHECKED_NO_DOUBLE)
        } else {
            UserManager.userInfo?.doubledailycheckstatus = 1
            fragment.activityAdapter.setCheckInTitle(ActivityAdapter.CHECKIN_STATE_CHECKED)
        }
        fragment.refreshCoinsInfo()
        fragment.handler.postDelayed({ fragment.showCheckinAlert(incCoins, doubleCoinsEnable) }, 1000)
    }

    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        super.onFailure(call, throwable)
    }
}
