/*
 * Handles a random-coin reward reply by adding the coins and refreshing the display. Unless the
 * activity is finishing, it shows a success alert. The alert's action loads a video ad and then
 * requests the same position again, with 0 as the first argument.
 */
package com.synolix.walkingmoney.modules.walkwhole

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

class ExecuteRandomCoinCallback(
    private val fragment: EarnOneFragment,
    private val position: Int,
    code: String
) : SignedCallback(code) {
    override fun onResponseSucceed(data: Any) {
        val jsonObject = data as? JSONObject
        val coins = jsonObject?.optInt("coins") ?: 0
        UserManager.coins += coins
        // 翻倍相关
        val isDouble = jsonObject?.optInt("isdouble") ?: 0
        fragment.refreshCoinsInfo()
        if (!fragment.activity.isFinishing) { // 弹出赚取成功弹框
            fragment.showRandomCoinSuccessAlert(coins,isDouble, fragment.randomCoinAdPlacement) {
                fragment.loadVideoAd {
                    fragment.executeRandomCoin(0, position)
                }
            }
        }
    }
}
