/*
 * Handles the reply to a random-coin claim for one bubble position. It credits the coins,
 * refreshes the display and adds them to today's random-coin total. While the activity is not
 * finishing, it shows the success alert, whose action loads a video ad with a callback that
 * requests the doubled claim.
 */
package com.synolix.walkingmoney.modules.home

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

class HomeFragmentExecuteRandomCoin(private val fragment: HomeFragment, private val position: Int, requestName: String) :
    SignedCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        val json = (data as? JSONObject)
        val incCoins = json?.optInt("coins") ?: 0
        UserManager.coins += incCoins
        val isDouble = json?.optInt("isdouble") ?: 0
        fragment.refreshCoinsInfo()
        GetCoinsLimitHelper.addTodayGetRandomCoins(incCoins)
        if (!fragment.activity.isFinishing) {
            fragment.showRandomCoinSuccessAlert(incCoins, isDouble, fragment.randomCoinAdPlacement, {
                fragment.loadVideoAd {
                    // Watching the video claims the double for the same position.
                    fragment.executeRandomCoin(1, position)
                }
            })
        }
    }
}
