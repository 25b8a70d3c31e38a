/*
 * Handles the server's reply to a coin claim for a home task. It adds the returned coins to the
 * local balance, refreshes the fragment's coin and task info, and then shows a result dialog if
 * the activity is still running. isDouble marks a claim that comes after a rewarded video; a
 * normal claim offers doubling, which repeats the claim for the same task with isDouble 1.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

/**
 * 领取金币成功回调
 */
class TaskCoinsCallback(
        private val fragment: HomeFragment,
        private val isDouble: Int,
        private val task: Task,
        requestName: String
) : SignedCallback(requestName) {
    override fun onResponseSucceed(data: Any) {
        val json = data as? JSONObject
        // A reply that is not a JSONObject, or one without the field, counts as 0 coins and leaves
        // the balance unchanged.
        val coins = json?.optInt("coins") ?: 0
        UserManager.setCoins(UserManager.getCoins() + coins)
        fragment.refreshCoinsInfo()
        fragment.requestTaskInfo()
        if (fragment.activity?.isFinishing?.not() == true) {
            if (isDouble == 1) {
                if (WPAdConfig.isAdEnabled()) {
                    val successAlert = DoubleSuccessAlert(fragment.activity)
                    successAlert.show()
                }
            } else {
                val alert = GetCoinSuccessAlert(fragment.activity, coins, json?.optInt("isdouble")
                        ?: 0)
                alert.setDoubleCoinButtonClickedListener {
                    fragment.loadVideoAd {
                        //视频激励广告回调
                        fragment.getTaskCoins(task, 1)
                    }
                }
                alert.ownerActivity = fragment.activity
                alert.show()
            }
        }
    }

    override fun onErrorMsg(msg: String, code: Int) {
        super.onErrorMsg(msg, code)
        Toast.makeText(fragment.context, msg, Toast.LENGTH_SHORT).show()
    }
}
