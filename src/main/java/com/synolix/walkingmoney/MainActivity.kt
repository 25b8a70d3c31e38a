/*
 * Runs the main screen: a three-page ViewPager switched by a custom bottom tab bar, plus startup
 * work. onCreate shows a policy dialog on first run, requests permissions, reuses or creates the
 * page fragments, and wires tab clicks that post a MainTabChangeEvent, move the pager and recolor
 * the tabs. It then preloads ads and checks for an update. onResume and onPause register and
 * unregister a receiver that logs Home-key presses. The shared WeakHandler runs delayed tasks for
 * the orientation lock and the double-back exit window, and hasClickedBack links onBackPressed to
 * onResume.
 */
package com.synolix.walkingmoney

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Message
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.WPAdUtils
import com.synolix.walkingmoney.common.AppAnalytics
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.MainTabChangeEvent
import com.synolix.walkingmoney.common.PermissionManager
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.WeakHandler
import com.synolix.walkingmoney.modules.login.PolicyAlert
import com.synolix.walkingmoney.modules.me.MeFragment
import com.synolix.walkingmoney.modules.walkwhole.EarnOneFragment
import com.synolix.walkingmoney.modules.walkwhole.EarnTwoFragment
import com.synolix.walkingmoney.network.CustomCallback
import com.synolix.walkingmoney.network.MorningEveningRequest
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class MainActivity : BaseActivity(), WeakHandler.IHandler {

    private lateinit var homeFragment: EarnOneFragment

    private lateinit var earnFragment: EarnTwoFragment

    private lateinit var meFragment: MeFragment

    private var tab3Animator: ValueAnimator? = null

    /**
     * Set to true by the first back press and cleared by a handler task 3000 ms later; while it is
     * true, a second back press exits and onResume finishes the activity.
     */
    private var hasClickedBack = false

    val handler: WeakHandler = WeakHandler(this)

    private var receiver: HomeReceiver = HomeReceiver()

    private val userRequest = NetworkManager.retrofit.create(UserRequest::class.java)

    private val morningEveningRequest =
        NetworkManager.retrofit.create(MorningEveningRequest::class.java)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 1.首次启动，优先弹出协议
        val targetSdkVersion = applicationContext.applicationInfo.targetSdkVersion
        // The dialog appears only when the stored flag is false (false is also the default when
        // the key is missing) and the target SDK is above 22; dismissing it runs the permission
        // request again.
        if (!MMKV.defaultMMKV().getBoolean("MMKV_HAS_AGREED_POLICY", false) && targetSdkVersion > 22) {
            val policyAlert = PolicyAlert(this)
            policyAlert.setOnDismissListener {
                PermissionManager.tryToRequestPermission(this)
                Logger.i("LoginLog", "LoginPathChooseActivity onCreate() 点击了同意协议")
            }
            policyAlert.show()
        }

        // This runs whether or not the dialog is showing, so the permission prompt can appear on
        // the first launch too.
        PermissionManager.tryToRequestPermission(this)

        // 复用ViewPager已恢复的Fragment，没有则新建
        homeFragment = supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:0") as? EarnOneFragment ?: EarnOneFragment()
        // The tags follow FragmentPagerAdapter's "android:switcher:<pager id>:<position>" naming;
        // the adapter calls getItem only when no fragment with that tag exists, so reusing
        // restored instances keeps these fields pointing at the attached pages.
        earnFragment = supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:1") as? EarnTwoFragment ?: EarnTwoFragment()
        meFragment = supportFragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:2") as? MeFragment ?: MeFragment()

        viewPager.adapter =
            object : FragmentPagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
                override fun getItem(position: Int): Fragment {
                    return when (position) {
                        POSITION_HOME_FRAGMENT -> homeFragment
                        POSITION_EARN_FRAGMENT -> earnFragment
                        POSITION_ME_FRAGMENT -> meFragment
                        else -> Fragment()
                    }
                }

                override fun getCount(): Int {
                    // A count of 3 limits getItem to positions 0–2, which map to the three
                    // POSITION_ constants above.
                    return 3
                }
            }
        // The limit is above the two non-visible pages, so all three pages stay created once they
        // are built.
        viewPager.offscreenPageLimit = 4

        // 设置初始显示页面
        tabImg1.setImageResource(R.drawable.bottom_navigation_home_selected)
        tabTv1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))

        // Each tab does the same steps: it posts the event, jumps to the page without smooth
        // scrolling, resets all tabs, then marks itself selected.
        rlTabOne.setOnClickListener {
            EventBus.getDefault().post(MainTabChangeEvent(POSITION_HOME_FRAGMENT))
            viewPager.setCurrentItem(POSITION_HOME_FRAGMENT, false)

            resetTab()

            tabImg1.setImageResource(R.drawable.bottom_navigation_home_selected)
            tabTv1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
        rlTabTwo.setOnClickListener {
            EventBus.getDefault().post(MainTabChangeEvent(POSITION_EARN_FRAGMENT))
            viewPager.setCurrentItem(POSITION_EARN_FRAGMENT, false)

            resetTab()

            tabImg2.setImageResource(R.drawable.bottom_navigation_zhuan)
            tabTv2.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }
        rlTabThree.setOnClickListener {
            EventBus.getDefault().post(MainTabChangeEvent(POSITION_ME_FRAGMENT))
            viewPager.setCurrentItem(POSITION_ME_FRAGMENT, false)

            resetTab()

            tabImg3.setImageResource(R.drawable.bottom_navigation_me_selected)
            tabTv3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
        }

        // 预加载广告
        WPAdUtils.preloadAdInMainActivity(this)

        // 检查更新
        checkVersion()
    }

    /**
     * tabImg2 is not changed here, so for the second tab only the text color switches between
     * states.
     */
    private fun resetTab() {
        tabImg1.setImageResource(R.drawable.bottom_navigation_home_unselected)
        tabTv1.setTextColor(ContextCompat.getColor(this, R.color.text_title))

        tabTv2.setTextColor(ContextCompat.getColor(this, R.color.text_title))

        tabTv3.setTextColor(ContextCompat.getColor(this, R.color.text_title))
        tabImg3.setImageResource(R.drawable.bottom_navigation_me_unselected)
    }

    /**
     * The old animator is cancelled first so only one runs; the icon's scale goes from 1.0 to 1.1
     * and back, 800 ms each way, repeating until cancelled.
     */
    private fun startTab3ButtonAnimation() {
        tab3Animator?.cancel()

        tab3Animator = ValueAnimator.ofFloat(1f, 1.1f)
        tab3Animator?.repeatCount = ValueAnimator.INFINITE
        tab3Animator?.repeatMode = ValueAnimator.REVERSE
        tab3Animator?.duration = 800
        tab3Animator?.addUpdateListener {
            tabImg3.scaleX = it.animatedValue as Float
            tabImg3.scaleY = it.animatedValue as Float
        }
        tab3Animator?.start()
    }

    private fun cancelTab3ButtonAnimation() {
        tab3Animator?.cancel()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A result for any request code other than PermissionManager's does not start UM here.
        if (requestCode == PermissionManager.REQUEST_CODE_PERMISSION) {
            PermissionManager.initUM()
        }
    }

    override fun onResume() {
        super.onResume()
        // A false return means no request was launched, so UM starts here; otherwise it starts in
        // onRequestPermissionsResult.
        if (!PermissionManager.tryToRequestPermission(this)) {
            // 无需申请权限时，直接初始化UM
            PermissionManager.initUM()
        }

        // Registered on every resume and unregistered on every pause, so the two calls stay
        // paired.
        registerReceiver(receiver, IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))

        // If the activity returns to the foreground within the 3-second back window, it closes
        // instead of staying open.
        if (hasClickedBack) {
            finish()
        }

        // Portrait is requested again 4 s and 8 s after each resume, through the WeakHandler tied
        // to this activity.
        handler.postDelayed({
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }, 4000)
        handler.postDelayed({
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }, 8000)
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver(receiver)
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }

    /**
     * Double-back exit: a first press at t=0 shows the toast and opens the window; a press at t=2
     * s calls super and leaves; a press at t=4 s counts as a first press again.
     */
    override fun onBackPressed() {
        AppAnalytics.logEvent(this, "HomeFragment", "BackMenuPressed")
        if (hasClickedBack) {
            super.onBackPressed()
        } else {
            Logger.i("InterstitialLog", "MainActivity onBackPressed() adEnable is false or adPool have no ad")

            hasClickedBack = true
            handler.postDelayed({
                hasClickedBack = false
            }, 3000)
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show()
        }
    }

    override fun handleMessage(message: Message) {
        when (message.what) {
        }
    }

    private class HomeReceiver : BroadcastReceiver() {

        private companion object {
            const val SYSTEM_DIALOG_REASON_KEY: String = "reason"
            const val SYSTEM_DIALOG_REASON_HOME_KEY: String = "homekey"
        }

        /**
         * Only a close-system-dialogs broadcast whose "reason" extra equals "homekey" is logged; a
         * null intent, null context or any other reason is ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val action: String? = intent?.action
            if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
                val reason: String? = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
                if (reason == SYSTEM_DIALOG_REASON_HOME_KEY && context != null) {
                    AppAnalytics.logEvent(context, "HomeFragment", "HomeMenuPressed")
                }
            }
        }
    }

    private fun checkVersion() {

        // The request sends UserManager.authorization. A success payload that is not a JSONObject
        // is ignored, and a missing "versionupdatestatus" reads as 0, so no dialog appears. A
        // positive status stores the URL first, then opens the update dialog with the content text
        // and that status.
        userRequest.getVersionInfo(UserManager.authorization).enqueue(object : CustomCallback("getConfigInfo") {
            override fun onResponseSucceed(data: Any) {
                val jsonObject: JSONObject? = data as? JSONObject
                if (jsonObject != null) {
                    val versionUpdateStatus = jsonObject.optInt("versionupdatestatus")
                    if (versionUpdateStatus > 0) {
                        apkDownloadUrl = jsonObject.optString("versionurl")
                        newUpDateFragmentDailog(jsonObject.optString("content"),
                            versionUpdateStatus)
                    }
                }
            }
        })
    }

    companion object {
        const val TAG = "MainActivityLog"
        const val EVENT_ID = "HomeBackAd"

        const val POSITION_HOME_FRAGMENT = 0
        const val POSITION_EARN_FRAGMENT = 1
        const val POSITION_ME_FRAGMENT = 2
        const val POSITION_GGK_FRAGMENT = 3
        const val POSITION_WALK_RECORD_FRAGMENT = 4

        /**
         * If ads are enabled, this opens MainActivity; otherwise it opens MainAuditActivity. Both
         * use a SingleTopIntent.
         */
        fun startActivity(context: Context) {
            if (WPAdConfig.isAdEnabled()) {
                context.startActivity(SingleTopIntent(context, MainActivity::class.java))
            } else {
                context.startActivity(SingleTopIntent(context, MainAuditActivity::class.java))
            }
        }
    }

}
