/*
 * Lets the user submit an 8-character invite code from a friend and reports whether the server
 * accepted it. Both public click handlers take a View, the form a layout onClick attribute needs,
 * and both read the same EditText. A submission goes through Retrofit with the user's
 * authorization, and every failure ends in the same error alert: a network error, an HTTP error,
 * bad JSON, or a code other than 200. getTaskCoins claims coins for a task with a signed request,
 * adds them to UserManager's balance and shows a reward alert.
 */
package com.synolix.walkingmoney.modules.me

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.DebugLog
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.SimpleAlert
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.SignedCallback
import com.synolix.walkingmoney.network.TaskRequest
import com.synolix.walkingmoney.network.UserRequest
import okhttp3.ResponseBody
import org.json.JSONObject
import org.xxtea.XXTEA
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteCodeActivity : BaseActivity() {

    /**
     * Task id read from FLAG_TASK_ID; 0 when the extra is absent.
     */
    private var inviteTaskId: Int = 0
    /**
     * Retrofit service for task endpoints, created once per activity instance and used by
     * getTaskCoins.
     */
    private val request = NetworkManager.retrofit.create(TaskRequest::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_code)
        inviteTaskId = intent.getIntExtra(FLAG_TASK_ID, 0)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    finish()
                }
            })
    }

    fun onCommitNowButtonClicked(view: View) {
        val inviteCodeEditText: EditText = findViewById(R.id.inviteCodeEditText)
        val inviteCode = inviteCodeEditText.text.toString()
        // Rejects any input whose length is not exactly 8, so a 7-character code shows the toast
        // and sends nothing.
        if (TextUtils.isEmpty(inviteCode) || inviteCode.length != 8) {
            Toast.makeText(this, "请输入好友分享的8位邀请码", Toast.LENGTH_LONG).show()
            return
        }
        // This local UserRequest service shadows the TaskRequest field of the same name inside
        // this method.
        val request = NetworkManager.retrofit.create(UserRequest::class.java)
        request.sendInviteCode(UserManager.authorization, inviteCode)
            .enqueue(object : Callback<ResponseBody> {
                // Network or conversion failure; shows the same wrong-code alert as a rejected
                // code.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    DebugLog.d("error code: " + t.message)
                    val messageServerAlert = SimpleAlert(
                        this@InviteCodeActivity, "邀请码错误，请输入好友分享的8位邀请码。",
                        "确定"
                    )
                    messageServerAlert.show()
                }

                override fun onResponse(
                    call: Call<ResponseBody>,
                    response: Response<ResponseBody>
                ) {
                    val responseBody = response.body()
                    // An OkHttp body can be read only once, so it is kept in resultString and
                    // reused for both the log and the parsing. A missing body becomes an empty
                    // string.
                    val resultString = responseBody?.string() ?: ""
                    DebugLog.d(
                        "sendInviteCode response.code() : " + response.code()
                                + " \n response.message() : " + response.message()
                                + " \n response.body()?.string() : " + resultString)

                    // Stays false unless the JSON body has code 200, so HTTP errors, empty bodies,
                    // parse errors and other codes all fall through to the alert below.
                    var isSuccess = false
                    if (response.isSuccessful) {
                        if (resultString.isNotEmpty()) {
                            try {
                                val jsonObject = JSONObject(resultString)
                                // A missing code field yields -1, which counts as a failure.
                                val code = jsonObject.optInt("code", -1)
                                if (code == 200) {
                                    Toast.makeText(
                                        this@InviteCodeActivity,
                                        "验证成功！",
                                        Toast.LENGTH_LONG
                                    ).show()
                                    // finish() only schedules teardown, so the lines after it
                                    // still run and hide the soft keyboard from the focused view's
                                    // window.
                                    finish()
                                    val inputMethodManager =
                                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                                    inputMethodManager
                                        .hideSoftInputFromWindow(currentFocus?.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                                    isSuccess = true
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    if (!isSuccess) {
                        val messageServerAlert = SimpleAlert(
                            this@InviteCodeActivity, "邀请码错误，请输入好友分享的8位邀请码。",
                            "确定"
                        )
                        messageServerAlert.show()
                    }
                }
            })
    }

    fun onClearButtonClicked(view: View) {
        val inviteCodeEditText: EditText = findViewById(R.id.inviteCodeEditText)
        inviteCodeEditText.text.clear()
    }

    /**
     * The signature is the XXTEA-encrypted query string with timestamp in seconds, e.g.
     * isdouble=0&taskid=5&timestamp=1700000000.
     */
    private fun getTaskCoins(taskId: Int) {
        // Unix time in whole seconds, e.g. 1700000123456 ms becomes 1700000123.
        val timeStamp = (System.currentTimeMillis() / 1000).toString()
        val post = "isdouble=0&taskid=$taskId&timestamp=$timeStamp"
        val key = "YOUR_XXTEA_KEY"
        // Only the sign is sent, so taskId and the timestamp travel inside it rather than as
        // separate parameters.
        val sign = XXTEA.encryptToBase64String(post, key)
        this.request.fetchtaskCoinsSign(UserManager.authorization, sign)
            .enqueue(object : SignedCallback("getTaskCoins") {
                override fun onResponseSucceed(data: Any) {
                    // Data that is not a JSONObject, or a missing coins field, yields 0, which is
                    // still added and shown.
                    var coins = (data as? JSONObject)?.optInt("coins") ?: 0
                    // Adds to the locally held balance rather than taking a new total from the
                    // server.
                    UserManager.setCoins(UserManager.coins + coins)
                    // Avoids showing a dialog over an activity that is already going away.
                    if (!this@InviteCodeActivity.isFinishing) {
                        val alert = GetCoinSuccessAlert(this@InviteCodeActivity, coins, 0)
                        alert.ownerActivity = this@InviteCodeActivity
                        alert.show()
                    }
                }
            })
    }

    companion object {
        const val FLAG_TASK_ID = "FLAG_TASK_ID"

        /**
         * Starts the screen with the task id in FLAG_TASK_ID, which onCreate reads back into
         * inviteTaskId.
         */
        fun startActivity(context: Context, taskId: Int) {
            context.startActivity(
                SingleTopIntent(context, InviteCodeActivity::class.java)
                    .apply {
                        putExtra(FLAG_TASK_ID, taskId)
                    }
            )
        }
    }
}
