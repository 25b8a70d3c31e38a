/*
 * Handles the reply to a red-packet task claim. It credits the coins and refreshes both the coin
 * display and the task info. If the activity is not finishing, it shows a success alert.
 */
package com.synolix.walkingmoney.modules.home

import android.widget.Toast
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.RedGetSuccessAlert
import com.synolix.walkingmoney.network.SignedCallback
import org.json.JSONObject

class HomeFragmentGetRedPacket(private val fragment: HomeFragment, private val task: Task, requestName: String) :
    SignedCallback(requestName) {

    override fun onResponseSucceed(data: Any) {
        val json = (data as? JSONObject)
        val incCoins = json?.optInt("coins") ?: 0
        UserManager.coins += incCoins
        fragment.refreshCoinsInfo()
        fragment.requestTaskInfo()
        if (!fragment.activity.isFinishing) {
            val alert = RedGetSuccessAlert(fragment.activity, incCoins)
            // The double button loads a video ad with a callback that claims the same task again
            // with 1.
            alert.setDoubleCoinButtonClickedListener {
                fragment.loadVideoAd {
                    fragment.getTaskCoins(task, 1)
                }
            }
            alert.ownerActivity = fragment.activity
            alert.show()
        }
    }

    /**
     * Error messages go to the base handler first and are then shown as a short toast.
     */
    override fun onErrorMsg(msg: String, code: Int) {
        super.onErrorMsg(msg, code)
        Toast.makeText(fragment.context, msg, Toast.LENGTH_SHORT).show()
    }
}
