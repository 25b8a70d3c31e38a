package com.synolix.walkingmoney.modules.login

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.UserInfo
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV

import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import retrofit2.Call

/**
 * 手机号登录；带 EXTRA_BIND_PHONE_NUM=true 启动时为当前用户绑定手机号
 */
class PhoneNumOperationActivity : BaseActivity() {

    private val userRequest = NetworkManager.retrofit.create(UserRequest::class.java)

    private var isBindMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phone_num_operation)
        isBindMode = intent.getBooleanExtra(EXTRA_BIND_PHONE_NUM, false)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbarTitle).text = if (isBindMode) "绑定手机号" else "手机号登录"

        val confirmButton = findViewById<Button>(R.id.confirmButton)
        confirmButton.text = if (isBindMode) "立即绑定" else "登录"
        confirmButton.setOnClickListener {
            val phone = findViewById<EditText>(R.id.phoneEditText).text.toString().trim()
            if (!CommonUtils.isChinaPhoneNumber(phone)) {
                showToast(this, "请输入正确的手机号")
                return@setOnClickListener
            }
            if (isBindMode) bindPhone(phone) else login(phone)
        }
    }

    private fun login(phone: String) {
        showLoadingDialog("正在登录...")
        userRequest.phoneLogin(UserManager.getAuthorization(), phone, NetworkManager.deviceId)
            .enqueue(userCallback("phoneLogin", "登录成功", LoginEvent()) { userInfo ->
                UserManager.token = userInfo.token
                UserManager.userInfo = userInfo
                UserManager.coins = userInfo.coins
                MMKV.defaultMMKV().putBoolean(UserManager.MMKV_KEY_USER_IS_LOGIN, true)
            })
    }

    private fun bindPhone(phone: String) {
        showLoadingDialog("正在绑定...")
        userRequest.bindPhone(UserManager.getAuthorization(), phone)
            .enqueue(userCallback("bindPhone", "绑定成功", PhoneBindEvent()) { userInfo ->
                UserManager.userInfo = userInfo
                UserManager.coins = userInfo.coins
            })
    }

    /**
     * 成功时先用 [save] 保存返回的用户信息，再提示 [done]、发出 [event] 并关闭页面；失败时提示原因
     */
    private fun userCallback(requestName: String, done: String, event: Any, save: (UserInfo) -> Unit) =
        object : CustomCallback(requestName) {
            override fun onResponseSucceed(data: Any) {
                save(Gson().fromJson(data.toString(), UserInfo::class.java))
                runOnUiThread {
                    hideLoadingDialog()
                    showToast(this@PhoneNumOperationActivity, done)
                    EventBus.getDefault().post(event)
                    finish()
                }
            }

            override fun onErrorMsg(msg: String, code: Int) {
                super.onErrorMsg(msg, code)
                showFailure(msg)
            }

            override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                super.onFailure(call, throwable)
                showFailure("网络连接失败，请稍后重试")
            }
        }

    private fun showFailure(msg: String) {
        runOnUiThread {
            hideLoadingDialog()
            showToast(this, msg)
        }
    }

    companion object {
        const val EXTRA_BIND_PHONE_NUM = "EXTRA_BIND_PHONE_NUM"
    }
}
