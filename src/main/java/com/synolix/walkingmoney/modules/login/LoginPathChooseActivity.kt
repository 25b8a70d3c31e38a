/*
 * Login choice screen offering three paths: WeChat login through WXManager, phone number login in
 * PhoneNumOperationActivity, or skipping straight to MainActivity. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy, so a LoginEvent posted at any point in
 * between finishes it. A broadcast receiver is registered in onResume and removed in onPause;
 * while it is registered, it logs an analytics event when the system closes dialogs because the
 * home key was pressed. Page views and back presses are also logged to AppAnalytics.
 */
package com.synolix.walkingmoney.modules.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.modules.me.PrivacyPolicyActivity
import com.synolix.walkingmoney.modules.me.ServiceActivity
import com.synolix.walkwhole.wxapi.WXManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LoginPathChooseActivity : BaseActivity() {

    /**
     * One receiver instance is reused across every resume and pause cycle; the strict register and
     * unregister pairing keeps it from being registered twice.
     */
    private var receiver = HomeReceiver()


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_choose)
        // Matched by unregister in onDestroy; without this call onLoginEvent would never be
        // delivered.
        EventBus.getDefault().register(this)
        // The extra defaults to false, so a normal launch shows no toast; when it is true, the
        // toast says the user logged in on another device and must log in again.
        if (intent.getBooleanExtra(EXTRA_LOGOUT_BY_OTHER_DEVICE_LOGIN, false)) {
            Toast.makeText(this, "用户在其他设备上登录，请重新登录", Toast.LENGTH_LONG).show()
        }
        findViewById<TextView>(R.id.serviceTextView).setOnClickListener {
            startActivity(
                SingleTopIntent(
                    this@LoginPathChooseActivity,
                    ServiceActivity::class.java
                )
            )
        }
        findViewById<TextView>(R.id.privacyPolicy).setOnClickListener {
            startActivity(
                SingleTopIntent(
                    this@LoginPathChooseActivity,
                    PrivacyPolicyActivity::class.java
                )
            )
        }

    }

    /**
     * Skips login by opening MainActivity; finish removes this screen so back does not return to
     * it.
     */
    fun onWaitButtonClicked(view: View) {
        Logger.i("LoginLog", "LoginPathChooseActivity onWaitButtonClicked()")
        MainActivity.startActivity(this)
        finish()

    }


    override fun onStart() {
        super.onStart()
        AppAnalytics.logEvent(this, "LoginPathChooseActivity", "PageViewed")
    }

    override fun onResume() {
        super.onResume()
        // Paired with the unregister in onPause, so the receiver is active only while the screen
        // is in the foreground; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        AppAnalytics.logEvent(this, "LoginPathChooseActivity", "BackPressed")
    }

    fun onWeixinLoginButtonClicked(view: View) {
        Logger.i("LoginLog", "LoginPathChooseActivity onWeixinLoginButtonClicked()")
        // This screen stays open until a LoginEvent is posted.
        WXManager.tryToLogin(this)
    }


    fun onPhoneNumLoginButtonClicked(view: View) {
        Logger.i("LoginLog", "LoginPathChooseActivity onPhoneNumLoginButtonClicked()")
        startActivity(
            SingleTopIntent(
                this,
                PhoneNumOperationActivity::class.java
            )
        )
    }

    /**
     * MAIN thread mode delivers on the UI thread, so finish runs there whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLoginEvent(event: LoginEvent) {
        finish()
    }

    private class HomeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            // The safe call makes a null intent fail this check instead of throwing.
            if (intent?.action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)

                // Only the home-key reason is logged; any other reason, or a missing extra (null),
                // is ignored.
                if (reason == SYSTEM_DIALOG_REASON_HOME_KEY) {
                    if (context != null) {
                        AppAnalytics.logEvent(
                            context,
                            "LoginPathChooseActivity",
                            "HomeMenuPressed"
                        )
                    }
                }
            }
        }

        companion object {
            const val SYSTEM_DIALOG_REASON_KEY = "reason"
            const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        }
    }

    companion object {
        const val MMKV_HAS_AGREED_POLICY = "MMKV_HAS_AGREED_POLICY"
        /**
         * Boolean extra read in onCreate; a caller sets it to true to show the other-device toast.
         */
        const val EXTRA_LOGOUT_BY_OTHER_DEVICE_LOGIN = "EXTRA_LOGOUT_BY_OTHER_DEVICE_LOGIN"
    }
}
