package com.synolix.walkwhole.wxapi

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import com.synolix.walkingmoney.WPApplication
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信 SDK 入口：授权登录、绑定微信、分享用的 IWXAPI。
 * 未安装微信时提示用户，不发起请求。
 */
object WXManager {

    // 微信开放平台 AppID（占位，正式发布时替换）
    const val WX_APP_ID = "YOUR_WX_APP_ID"

    const val STATE_LOGIN = "walkingmoney_wx_login"
    const val STATE_BIND = "walkingmoney_wx_bind"

    val wxApi: IWXAPI by lazy {
        // Created and registered with the app id once per process, on first use, with signature
        // checking on.
        WXAPIFactory.createWXAPI(WPApplication.context, WX_APP_ID, true).apply { registerApp(WX_APP_ID) }
    }

    /**
     * 已安装微信时返回注册过的 IWXAPI，否则提示并返回 null
     */
    fun getRegisterWxApi(context: Context): IWXAPI? {
        // Without WeChat installed, a toast is shown and callers get null.
        if (!checkWXInstalled(context)) {
            return null
        }
        return wxApi
    }

    fun tryToLogin(activity: Activity) {
        sendAuthRequest(activity, STATE_LOGIN)
    }

    fun tryToBind(activity: Activity?) {
        // A null activity does nothing and shows no toast.
        activity?.let { sendAuthRequest(it, STATE_BIND) }
    }

    private fun sendAuthRequest(activity: Activity, state: String) {
        if (!checkWXInstalled(activity)) {
            return
        }
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        // The state comes back in the auth reply and tells login apart from binding.
        req.state = state
        wxApi.sendReq(req)
    }

    private fun checkWXInstalled(context: Context): Boolean {
        if (!wxApi.isWXAppInstalled) {
            // 分享回调可能在绘图线程上，提示放到主线程
            Handler(Looper.getMainLooper()).post { Toast.makeText(context, "未安装微信，请先安装微信", Toast.LENGTH_SHORT).show() }
            return false
        }
        return true
    }
}
