package com.synolix.walkingmoney

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout

import com.google.gson.Gson
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.UMengConst
import com.synolix.walkingmoney.common.UserInfo
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV

import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call

/**
 * 启动页：建立用户会话（无 token 时游客登录，有 token 时刷新用户信息），
 * 读取广告开关与系统配置，广告开启时展示开屏广告，然后进入主页面。
 * 通知栏点击（EXTRA_ONGOING_NOTIFICATION_CLICKED）不展示开屏广告；退出登录后重启到这里时 token 为空，会重新建立游客会话。
 */
class SplashActivity : BaseActivity() {

    private val userRequest = NetworkManager.retrofit.create(UserRequest::class.java)

    /**
     * This handler only ever carries the ad timeout. Each removeCallbacksAndMessages(null) below
     * cancels exactly that.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 防止超时与广告回调重复进入主页面
    private var hasGoneToMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Runs before any network call, so the first-launch record exists even when every request
        // fails.
        recordFirstLaunch()
        startSession()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent, so isFromNotification reads the extras of the latest launch.
        setIntent(intent)
    }

    private fun isFromNotification() =
        intent?.getBooleanExtra(EXTRA_ONGOING_NOTIFICATION_CLICKED, false) == true

    private fun recordFirstLaunch() {
        val kv = MMKV.defaultMMKV()
        // 0 means never recorded. Once written, the time and version code keep their first values.
        if (kv.getLong(Constants.MMKV_FIRST_LAUNCH_APP_TIME, 0L) == 0L) {
            kv.putLong(Constants.MMKV_FIRST_LAUNCH_APP_TIME, System.currentTimeMillis())
            kv.putInt(Constants.MMKV_FIRST_LAUNCH_APP_VERSION_CODE, packageManager.getPackageInfo(packageName, 0).versionCode)
        }
    }

    /**
     * 没有 token（首次安装或退出登录后）时游客登录；有 token 时按 token 刷新用户信息，token 失效则重新游客登录
     */
    private fun startSession() {
        val token = UserManager.token
        if (token.isNullOrEmpty()) {
            guestLogin()
        } else {
            userRequest.getUserInfo(UserManager.getAuthorization(), token, NetworkManager.deviceId)
                .enqueue(object : CustomCallback("getUserInfo") {
                    // Every branch hops to the main thread with runOnUiThread, whatever thread
                    // delivers the callback.
                    override fun onResponseSucceed(data: Any) {
                        saveUser(data)
                        runOnUiThread { checkAdStatus() }
                    }

                    override fun onErrorMsg(msg: String, code: Int) {
                        super.onErrorMsg(msg, code)
                        Logger.i(TAG, "getUserInfo failed: $code $msg")
                        // Only a server error drops the token. A later launch then takes the guest
                        // path even if this guest login fails too.
                        UserManager.token = null
                        runOnUiThread { guestLogin() }
                    }

                    override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                        super.onFailure(call, throwable)
                        // A network failure keeps the old token and user data and continues with
                        // them.
                        runOnUiThread { checkAdStatus() }
                    }
                })
        }
    }

    private fun guestLogin() {
        userRequest.createGustInfo(UserManager.getAuthorization(), NetworkManager.deviceId)
            .enqueue(object : CustomCallback("createGustInfo") {
                override fun onResponseSucceed(data: Any) {
                    saveUser(data)
                    runOnUiThread { checkAdStatus() }
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // A failed guest login still proceeds, so the app opens without a session.
                    runOnUiThread {
                        showToast(this@SplashActivity, msg)
                        checkAdStatus()
                    }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                    runOnUiThread {
                        showToast(this@SplashActivity, "网络连接失败，请检查网络")
                        checkAdStatus()
                    }
                }
            })
    }

    private fun saveUser(data: Any) {
        // data is parsed from its toString() as JSON. A null result leaves the stored user
        // untouched.
        val userInfo = Gson().fromJson(data.toString(), UserInfo::class.java) ?: return
        // An empty token in the reply keeps the current one, so a refresh never erases the
        // session.
        if (!userInfo.token.isNullOrEmpty()) {
            UserManager.token = userInfo.token
        }
        UserManager.userInfo = userInfo
        UserManager.coins = userInfo.coins
    }

    /**
     * 广告是否开启决定进入 MainActivity 还是审核模式的 MainAuditActivity；取不到时沿用当前设置
     */
    private fun checkAdStatus() {
        // Fired without waiting. Nothing below depends on its result.
        loadSystemConfig()
        // versionName may be null, and "1.0.0" is sent instead.
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: "1.0.0"
        userRequest.getAdStatus(WPApplication.channel, versionName)
            .enqueue(object : CustomCallback("getAdStatus") {
                override fun onResponseSucceed(data: Any) {
                    // A missing field or non-JSONObject data counts as 1, which enables ads. Any
                    // other explicit value disables them.
                    val status = (data as? JSONObject)?.optInt("openstatus", 1) ?: 1
                    WPAdConfig.setAdEnable(status == 1)
                    runOnUiThread { showSplashAdOrGoMain() }
                }

                override fun onErrorMsg(msg: String, code: Int) {
                    super.onErrorMsg(msg, code)
                    // On error or failure the previous WPAdConfig setting stays.
                    runOnUiThread { showSplashAdOrGoMain() }
                }

                override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
                    super.onFailure(call, throwable)
                    runOnUiThread { showSplashAdOrGoMain() }
                }
            })
    }

    /**
     * 系统配置里的客服 QQ 存入 MMKV，供“关于我们”等页面读取
     */
    private fun loadSystemConfig() {
        userRequest.getSystemConfig(UserManager.getAuthorization())
            .enqueue(object : CustomCallback("getSystemConfig") {
                override fun onResponseSucceed(data: Any) {
                    // An empty or missing consultqq leaves the stored value unchanged.
                    val qq = (data as? JSONObject)?.optString("consultqq").orEmpty()
                    if (qq.isNotEmpty()) {
                        MMKV.defaultMMKV().putString(Constants.MMKV_CONSULT_QQ, qq)
                    }
                }
            })
    }

    private fun showSplashAdOrGoMain() {
        // Callbacks can arrive after the activity started finishing. Then nothing more is started.
        if (isFinishing) return
        // Notification clicks skip both the ad and the timeout.
        if (!WPAdConfig.isAdEnabled() || isFromNotification()) {
            goToMain()
            return
        }
        // 广告迟迟不回调时不让用户一直停在启动页
        handler.postDelayed({ goToMain() }, SPLASH_AD_TIMEOUT)
        WPSplashAdManager.loadAd(object : WPSplashAdLoadListener {
            override fun onSucceed(ad: WPSplashAd) {
                runOnUiThread { showSplashAd(ad) }
            }

            override fun onFailed(adPlacement: String, message: String) {
                Logger.i(TAG, "splash ad load failed: $message")
                runOnUiThread { goToMain() }
            }
        }, this)
    }

    private fun showSplashAd(ad: WPSplashAd) {
        // The load may finish after the timeout already left the page. Then the ad is not shown.
        if (hasGoneToMain) return
        // Once an ad is on screen the timeout is cancelled, so only onAdDismissed leaves the page.
        handler.removeCallbacksAndMessages(null)
        ad.show(findViewById<FrameLayout>(R.id.adContainer), object : WPSplashAdListener {
            override fun onAdViewed() {
                AppAnalytics.logEvent(this@SplashActivity, UMengConst.EVENT_SPLASH_AD, "AdViewed")
            }

            override fun onAdClicked() {
                AppAnalytics.logEvent(this@SplashActivity, UMengConst.EVENT_SPLASH_AD, "AdClicked")
            }

            override fun onAdDismissed(dismissedType: WPSplashAdListener.DismissedType, message: String) {
                Logger.i(TAG, "splash ad dismissed: $dismissedType $message")
                runOnUiThread { goToMain() }
            }
        })
    }

    private fun goToMain() {
        // Single exit. The first of timeout, load failure or dismissal wins, and later calls
        // return here.
        if (hasGoneToMain || isFinishing) return
        hasGoneToMain = true
        handler.removeCallbacksAndMessages(null)
        MainActivity.startActivity(this)
        finish()
    }

    override fun onDestroy() {
        // Cancels a pending timeout so it cannot fire after destruction.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    companion object {
        const val TAG = "SplashActivity"
        const val EXTRA_ONGOING_NOTIFICATION_CLICKED = "EXTRA_ONGOING_NOTIFICATION_CLICKED"
        private const val SPLASH_AD_TIMEOUT = 5000L
    }
}
