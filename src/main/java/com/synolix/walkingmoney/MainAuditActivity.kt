/*
 * Runs the audit-mode main screen: four fragments sit in a ViewPager that a custom bottom tab bar
 * drives, and the rows highlight themselves by hand. On create it shows the privacy policy alert
 * if needed, requests permissions and asks the server for version info. The hasClickedBack flag is
 * shared by onBackPressed, a delayed handler reset and onResume, and together they give a
 * press-back-twice-to-exit rule. HomeReceiver is registered in onResume and unregistered in
 * onPause, so those two calls must stay paired.
 */
package com.synolix.walkingmoney

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.PermissionManager
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.WeakHandler
import com.synolix.walkingmoney.modules.home.HomeAuditFragment
import com.synolix.walkingmoney.modules.home.alert.WXShareAlert
import com.synolix.walkingmoney.modules.login.PolicyAlert
import com.synolix.walkingmoney.modules.me.MeFragment
import com.synolix.walkingmoney.modules.rank.RankFragment
import com.synolix.walkingmoney.modules.walkrecord.WalkRecordFragment
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.MorningEveningRequest
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_main_audit.*

import org.json.JSONObject

/**
 * 审核模式时的 MainActivity
 */
class MainAuditActivity : BaseActivity(), WeakHandler.IHandler {

    /**
     * Set by the first back press and cleared by the handler 3000 ms later; if it is still true
     * when onResume runs, the activity finishes.
     */
    private var hasClickedBack = false
    val handler = WeakHandler(this)   // 为避免内存泄漏，需要使用弱引用的Handler

    // 接收 Home 键点击事件
    private var receiver = HomeReceiver()

    // region ApiCall
    private val userRequest = NetworkManager.retrofit.create(UserRequest::class.java)
    private val morningEveningRequest =
        NetworkManager.retrofit.create(MorningEveningRequest::class.java)
    // endregion

    // region Fragment
    private lateinit var homeFragment: HomeAuditFragment
    /**
     * These are assigned in onCreate before the adapter is set, so getItem never reads an
     * uninitialized lateinit property.
     */
    private lateinit var rankingFragment: RankFragment
    private lateinit var walkRecordFragment: WalkRecordFragment
    private lateinit var meFragment: MeFragment
    // endregion

    companion object {
        const val TAG = "MainActivityLog"

        /**
         * Each position is both a page index and the suffix of the tag FragmentPagerAdapter gives
         * its fragments, "android:switcher:" + pager id + ":" + position; with pager id 7, the
         * rank page is tagged "android:switcher:7:1".
         */
        const val POSITION_HOME_FRAGMENT = 0
        const val POSITION_RANKING_FRAGMENT = 1
        const val POSITION_WALK_RECORD_FRAGMENT = 2
        const val POSITION_ME_FRAGMENT = 3

        const val EVENT_ID = "HomeBackAd"

        /**
         * Builds the launch intent with SingleTopIntent, so how an existing instance is reused
         * depends on that helper.
         */
        fun startActivity(context: Context) {
            context.startActivity(SingleTopIntent(context, MainAuditActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_audit)

        // 未同意隐私协议时弹出协议弹窗
        val targetSdkVersion = applicationContext.applicationInfo.targetSdkVersion
        // The alert only appears when the stored flag is false and the target SDK is above 22, the
        // level where runtime permissions start; dismissing it asks for permissions again.
        val hasAgreedPolicy =
            MMKV.defaultMMKV().getBoolean("MMKV_HAS_AGREED_POLICY", false)
        if (!hasAgreedPolicy && targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            val alert = PolicyAlert(this)
            alert.setOnDismissListener {
                PermissionManager.tryToRequestPermission(this)
                Logger.i("LoginLog", "LoginPathChooseActivity onCreate() 点击了同意协议")
            }
            alert.show()
        }
        // This runs whether or not the alert is shown, so with the alert up, permissions are
        // requested now and again on dismiss.
        PermissionManager.tryToRequestPermission(this)

        // 重置及定位 Fragment
        homeFragment = supportFragmentManager.findFragmentByTag(
            "android:switcher:" + viewPager.id + ":" + POSITION_HOME_FRAGMENT
        ) as? HomeAuditFragment ?: HomeAuditFragment()
        // After the activity is recreated, the FragmentManager has already restored fragments
        // under the switcher tags, and the adapter only calls getItem for tags it cannot find.
        // Reusing the found instances keeps these fields pointing at the fragments actually on
        // screen; a new instance is made only when the lookup fails.
        rankingFragment =
            supportFragmentManager.findFragmentByTag(
                "android:switcher:" + viewPager.id + ":" + POSITION_RANKING_FRAGMENT
            ) as? RankFragment ?: RankFragment()
        walkRecordFragment =
            supportFragmentManager.findFragmentByTag(
                "android:switcher:" + viewPager.id + ":" + POSITION_WALK_RECORD_FRAGMENT
            ) as? WalkRecordFragment ?: WalkRecordFragment()
        meFragment =
            supportFragmentManager.findFragmentByTag(
                "android:switcher:" + viewPager.id + ":" + POSITION_ME_FRAGMENT
            ) as? MeFragment ?: MeFragment()

        // 初始化 ViewPager
        viewPager.adapter = object : FragmentPagerAdapter(
            supportFragmentManager,
            FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
        ) {
            // Called only for positions with no fragment yet; the blank Fragment branch cannot be
            // reached while getCount returns 4.
            override fun getItem(position: Int): Fragment {
                return when (position) {
                    POSITION_HOME_FRAGMENT -> homeFragment
                    POSITION_RANKING_FRAGMENT -> rankingFragment
                    POSITION_WALK_RECORD_FRAGMENT -> walkRecordFragment
                    POSITION_ME_FRAGMENT -> meFragment
                    else -> Fragment()
                }
            }

            // This must equal the number of position constants, or tabs will point at pages that
            // do not exist.
            override fun getCount(): Int {
                return 4
            }
        }
        // With four pages, a limit of 3 keeps every page alive once it has been created, while the
        // resume-only-current behaviour still resumes just the visible page.
        viewPager.setOffscreenPageLimit(3)

        // Highlights the home tab to match the ViewPager's default item 0.
        tabImg1.setImageResource(R.drawable.bottom_navigation_home_audit_selected)
        tabTv1.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.colorPrimary))

        // 初始化底部导航
        rlTabOne.setOnClickListener {
            // Passing false jumps straight to the page without animation. resetTab must run before
            // the chosen tab is repainted, or it would overwrite the highlight.
            viewPager.setCurrentItem(POSITION_HOME_FRAGMENT, false)
            resetTab()
            tabImg1.setImageResource(R.drawable.bottom_navigation_home_audit_selected)
            tabTv1.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.colorPrimary))
        }
        rlTabTwo.setOnClickListener {
            viewPager.setCurrentItem(POSITION_RANKING_FRAGMENT, false)
            resetTab()
            tabImg2.setImageResource(R.drawable.bottom_navigation_ranking_selected)
            tabTv2.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.colorPrimary))
        }
        rlTabThree.setOnClickListener {
            viewPager.setCurrentItem(POSITION_WALK_RECORD_FRAGMENT, false)
            resetTab()
            tabImg3.setImageResource(R.drawable.bottom_navigation_health_audit_selected)
            tabTv3.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.colorPrimary))
        }
        rlTabFour.setOnClickListener {
            viewPager.setCurrentItem(POSITION_ME_FRAGMENT, false)
            resetTab()
            tabImg4.setImageResource(R.drawable.bottom_navigation_me_audit_selected)
            tabTv4.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.colorPrimary))
        }

        checkVersion()
    }

    /**
     * Paints all four tabs in their unselected look; each tab click then highlights its own tab
     * again.
     */
    private fun resetTab() {
        tabImg1.setImageResource(R.drawable.bottom_navigation_home_audit_unselected)
        tabTv1.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.text_title))
        tabImg2.setImageResource(R.drawable.bottom_navigation_ranking_unselected)
        tabTv2.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.text_title))
        tabImg3.setImageResource(R.drawable.bottom_navigation_health_audit_unselected)
        tabTv3.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.text_title))
        tabImg4.setImageResource(R.drawable.bottom_navigation_me_audit_unselected)
        tabTv4.setTextColor(ContextCompat.getColor(this@MainAuditActivity, R.color.text_title))
    }

    /**
     * 权限申请结果
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only PermissionManager's request code triggers initUM here; any other request code is
        // passed to super and otherwise ignored.
        if (requestCode == PermissionManager.REQUEST_CODE_PERMISSION) {
            PermissionManager.initUM()
        }
    }

    override fun onResume() {
        super.onResume()
        // When tryToRequestPermission returns false, initUM runs here. Otherwise the only other
        // route to initUM in this class is onRequestPermissionsResult with PermissionManager's
        // request code.
        if (!PermissionManager.tryToRequestPermission(this)) {
            PermissionManager.initUM()
        }
        // Registered on every resume and removed in onPause; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
        // Example: press back once, press Home, then return within 3 s; the flag is still true and
        // the activity closes.
        if (hasClickedBack) {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    /**
     * The first press logs the event, shows the toast and arms a 3000 ms reset. Presses at 0 s and
     * 2.5 s exit through super; presses at 0 s and 3.5 s show the toast twice.
     */
    override fun onBackPressed() {
        AppAnalytics.logEvent(this, "HomeFragment", "BackMenuPressed")
        if (hasClickedBack) {
            super.onBackPressed()
        } else {
            Logger.i("InterstitialLog", "MainActivity onBackPressed() adEnable is " +
                "false or adPool have no ad")
            hasClickedBack = true
            handler.postDelayed({ hasClickedBack = false }, 3000)
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Required by WeakHandler.IHandler; no message types are handled here, and the delayed
     * back-flag reset is posted as a Runnable instead.
     */
    override fun handleMessage(message: Message) {
        when (message.what) {
        }
    }

    // 监听 Home 键点击回调
    private class HomeReceiver : BroadcastReceiver() {
        /**
         * The extra key and value that ACTION_CLOSE_SYSTEM_DIALOGS carries when the Home key
         * caused the broadcast.
         */
        private companion object {
            const val SYSTEM_DIALOG_REASON_KEY = "reason"
            const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        }

        /**
         * Returns early on a null intent or action. It logs only when the reason extra equals
         * "homekey" and context is non-null; other reasons, such as the recent-apps key, are
         * ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action ?: return
            if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                if (reason == SYSTEM_DIALOG_REASON_HOME_KEY && context != null) {
                    AppAnalytics.logEvent(context, "HomeFragment", "HomeMenuPressed")
                }
            }
        }
    }

    /**
     * If the user is logged in, shares text holding the invitation code twice; a non-null listener
     * is attached to the paste button. If not logged in, the login screen opens and the listener
     * is never attached.
     */
    fun inviteFriend(listener: (() -> Unit)? = null) {
        if (UserManager.isLogin()) {
            val text = "走路就能赚钱，帮我点一下，咱俩都有钱，当天提现！我的邀请码：" +
                UserManager.userInfo?.invitationCode +
                " http://invite.stepapp.example/#/downapp?code=" +
                UserManager.userInfo?.invitationCode
            val shareAlert = WXShareAlert(this, text)
            if (listener != null) {
                shareAlert.setPasteButtonListener(listener)
            }
            shareAlert.show()
        } else {
            ToLoginManager.startLoginActivity(this)
        }
    }

    /**
     * Only a JSONObject payload is handled. optInt returns 0 when "versionupdatestatus" is
     * missing, so no prompt appears. With a status of 2, "versionurl" goes into apkDownloadUrl,
     * and "content" and the status 2 go to newUpDateFragmentDailog.
     */
    private fun checkVersion() {
        userRequest.getVersionInfo(UserManager.authorization).enqueue(
            object : CustomCallback("getConfigInfo") {
                override fun onResponseSucceed(data: Any) {
                    (data as? JSONObject)?.let {
                        // 版本更新状态，大于 0 时提示更新
                        val versionUpdateStatus = it.optInt("versionupdatestatus")
                        if (versionUpdateStatus > 0) {
                            val downloadUrl = it.optString("versionurl")
                            apkDownloadUrl = downloadUrl
                            val content = it.optString("content")
                            newUpDateFragmentDailog(content, versionUpdateStatus)
                        }
                    }
                }
            }
        )
    }
}
