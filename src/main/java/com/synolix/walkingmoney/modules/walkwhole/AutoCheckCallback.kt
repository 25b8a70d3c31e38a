/*
 * Handles a successful check-in reply. It adds the returned coins to the user's total and marks
 * either the daily or the doubled daily check-in as done in the cached user info. It then
 * refreshes the fragment's coin display and shows the check-in alert one second later.
 */
package com.synolix.walkingmoney.modules.walkwhole

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.SignedCallback
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

class AutoCheckCallback(
    private val fragment: EarnOneFragment,
    private val isDouble: Int,
    code: String
) : SignedCallback(code) {

    override fun onResponseSucceed(data: Any) {
        val jsonObject = data as? JSONObject

        val coins = jsonObject?.optInt("coins") ?: 0
        // This local shadows the constructor's isDouble: the alert uses the server's value, while
        // the status branch below reads this.isDouble.
        val isDouble = jsonObject?.optInt("isdouble") ?: 0
        UserManager.coins += coins

        if (this.isDouble == 0) {
            UserManager.userInfo?.dailycheckstatus = 1
        } else {
            UserManager.userInfo?.doubledailycheckstatus = 1
        }
        fragment.refreshCoinsInfo()
        fragment.handler.postDelayed( Runnable { fragment.showCheckinAlert(coins, isDouble) }, 1000)
    }

    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
        super.onFailure(call, throwable)
    }
}
