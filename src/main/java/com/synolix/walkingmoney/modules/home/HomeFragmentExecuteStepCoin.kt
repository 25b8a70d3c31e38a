/*
 * Handles the reply to a step-coin claim: it credits the granted coins, refreshes the display and,
 * if the activity is not finishing, shows a success alert built from the coins and the isdouble
 * flag.
 */
package com.synolix.walkingmoney.modules.home

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

class HomeFragmentExecuteStepCoin(private val fragment: HomeFragment, private val stepInc: Int, requestName: String) :
    SignedCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        val json = (data as? JSONObject)
        val isDouble = json?.optInt("isdouble") ?: 0
        val incCoins = json?.optInt("coins") ?: 0
        UserManager.coins += incCoins
        fragment.refreshCoinsInfo()
        if (!fragment.activity.isFinishing) {
            val alert = GetCoinSuccessAlert(fragment.activity, incCoins, isDouble)
            // On dismissal a video ad is loaded with a callback that resends the step-coin claim
            // with 1 and the same step increment.
            alert.setOnCoinDialogDismissListener {
                fragment.loadVideoAd { fragment.executeStepCoin(1, stepInc) }
            }
            alert.ownerActivity = fragment.activity
            alert.show()
        }
    }
}
