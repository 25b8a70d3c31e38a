/*
 * Handles a step-coin reward reply by adding the coins, refreshing the coin display and showing a
 * GetCoinSuccessAlert. Dismissing that alert loads another video ad and repeats the step-coin
 * request for the same step, with 1 as the first argument.
 */
package com.synolix.walkingmoney.modules.walkwhole

import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

class ExecuteStepCoinCallback(
    private val fragment: EarnOneFragment,
    private val step: Int,
    code: String
) : SignedCallback(code) {
    override fun onResponseSucceed(data: Any) {
        val jsonObject = data as? JSONObject
        val isDouble = jsonObject?.optInt("isdouble") ?: 0
        val coins = jsonObject?.optInt("coins") ?: 0

        UserManager.coins += coins

        fragment.refreshCoinsInfo()

        // The dialog is skipped when the activity is finishing, so nothing is attached to a
        // closing window; the coins have already been added either way.
        if (!fragment.activity.isFinishing) { // 弹出赚取成功弹框

            var alert = GetCoinSuccessAlert(fragment.activity, coins, isDouble)
            alert.setOnCoinDialogDismissListener {
                // 继续看视频广告
                fragment.loadVideoAd {
                    fragment.executeStepCoin(1, step )// 继续计数
                }
            }

            alert.ownerActivity = fragment.activity
            alert.show()

        }

    }
}
