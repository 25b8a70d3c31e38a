/*
 * Shows the game screen and, each time it resumes, syncs accumulated game time to the server. A
 * play-second count is read from MMKV under MMKV_GAME_SECOND. When it is positive, it is sent with
 * the user's authorization through TaskRequest.fetchCMGameCoins. On success, the returned coin
 * total goes to UserManager.coins, the counter is reset to 0, and any positive reward is shown in
 * a GetCoinSuccessAlert. Because the reset happens only on success, a failed request leaves the
 * seconds for the next onResume.
 */
package com.synolix.walkingmoney.common

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.TaskRequest
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_game_center.*
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

class GameCenterActivity : BaseActivity() {

    /**
     * Created once per activity instance from the shared Retrofit instance.
     */
    private val taskRequest: TaskRequest = NetworkManager.retrofit.create(TaskRequest::class.java)

    companion object{
        fun startActivity(context: Context) {
            val intent = SingleTopIntent(context, GameCenterActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_center)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener {
            finish()
        }
        toolbarTitle.text = "游戏中心"

        // Below API 21 only a toast is shown; the game view is still inflated afterwards.
        if (Build.VERSION.SDK_INT < 21) {
            Toast.makeText(this, "不支持低版本，仅支持android 5.0或以上版本!",Toast.LENGTH_LONG).show();
        }
        gameView.inflate(this)

    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .init()
    }

    override fun onResume() {
        super.onResume()
        //游戏金币同步
        requestGameCoins()

    }


    private fun requestGameCoins(){
        val gameSecond = MMKV.defaultMMKV().getInt("MMKV_GAME_SECOND", 0)
        if (gameSecond > 0){
            DebugLog.d("gameSecond: $gameSecond")
            taskRequest.fetchCMGameCoins(UserManager.getAuthorization(), gameSecond.toString()).enqueue(object : CustomCallback("gameCoins"){
                override fun onResponseSucceed(data: Any) {
                    // optInt yields 0 for a missing key, and both values are 0 when data is not a
                    // JSONObject, in which case UserManager.coins is set to 0 as well.
                    val rewardCoins = if (data is JSONObject) data.optInt("rewardcoins") else 0
                    val coins = if (data is JSONObject) data.optInt("coins") else 0

                    UserManager.coins = coins
                    MMKV.defaultMMKV().putInt("MMKV_GAME_SECOND", 0)

                    // The reward dialog shows only for a positive reward, and only while this screen is open.
                    if (rewardCoins > 0 && !isFinishing && !isDestroyed){
                        val alert = GetCoinSuccessAlert(this@GameCenterActivity, rewardCoins, 0)
                        alert.ownerActivity = this@GameCenterActivity
                        alert.show()
                    }
                }

                // Only the base handling runs; MMKV_GAME_SECOND keeps its value, so the same
                // seconds are sent again on the next resume.
                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                }
            })
        }
    }

}
