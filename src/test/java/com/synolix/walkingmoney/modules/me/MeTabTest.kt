package com.synolix.walkingmoney.modules.me

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.SplashActivity
import com.synolix.walkingmoney.common.Logger
import com.synolix.walkingmoney.common.UserInfo
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.common.view.SimpleAlert
import com.synolix.walkingmoney.followTo
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.modules.login.LoginPathChooseActivity
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.notifcation.WalkerPalNotificationManager
import com.synolix.walkingmoney.server.StandInServer
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.visibleTexts
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** A user of the stand-in server the app is signed in as (phone account when [loggedIn]). */
fun AppTest.signIn(coins: Int, loggedIn: Boolean = true): User {
    // Created and filled in under server.state's lock, so no other thread holding that lock sees a
    // half-set user.
    val user = synchronized(server.state) {
        server.state.createUser("device-of-another-phone").also {
            it.coins = coins
            // The number comes from the id, so users get distinct numbers: id 7 gives "139" +
            // 10000007 = "13910000007".
            if (loggedIn) it.phone = "139" + (10000000 + it.id)
        }
    }
    UserManager.token = user.token
    // Passed through the server's Gson so the app's UserInfo carries the same fields the server
    // sends.
    UserManager.userInfo = Gson().fromJson(StandInServer.gson.toJson(user), UserInfo::class.java)
    UserManager.coins = coins
    // The login flag is stored apart from the token; the header test below flips only this flag to
    // change where a tap leads.
    MMKV.defaultMMKV().putBoolean(UserManager.MMKV_KEY_USER_IS_LOGIN, loggedIn)
    return user
}

/** [main] switched to its me tab; returns the tab's view. */
fun openMeTab(main: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()): View {
    main.findViewById<View>(R.id.rlTabThree).performClick()
    // Waits until position 3 is bound, meaning at least four rows exist, before any row is read.
    waitUntil(what = "me tab") { main.findViewById<RecyclerView?>(R.id.recyclerView)?.findViewHolderForAdapterPosition(3) != null }
    // Drains every intent started while opening, so a test's next nextStarted() returns only what
    // its own tap started.
    while (nextStarted() != null) Unit
    // The header's parent holds both the header and the list, so one view covers every text on the
    // tab.
    return main.findViewById<View>(R.id.userHeaderLayout).parent as View
}

fun meRow(tab: View, desc: String): View {
    val list = tab.findViewById<RecyclerView>(R.id.recyclerView)
    // Only attached rows are searched; first throws when no row shows [desc].
    return (0 until list.childCount).map { list.getChildAt(it) }.first { desc in visibleTexts(it) }
}

@RunWith(RobolectricTestRunner::class)
class MeTabTest : AppTest() {

    @Before
    fun agreed() {
        MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
    }

    @Test
    fun headerShowsCoinsAndOpensPersonalCentreOrLogin() {
        signIn(25000, loggedIn = false)
        val tab = openMeTab()
        // 25000 coins show as 2.50 yuan, so 10000 coins make one yuan.
        assertTrue(visibleTexts(tab).containsAll(listOf("金币：25000", "余额：2.50元")))

        tab.findViewById<View>(R.id.userHeaderLayout).performClick()
        assertEquals(LoginPathChooseActivity::class.java.name, nextStarted()!!.component!!.className)

        // Same user and token, and only the flag changed, yet the header now opens the personal
        // centre.
        MMKV.defaultMMKV().putBoolean(UserManager.MMKV_KEY_USER_IS_LOGIN, true)
        tab.findViewById<View>(R.id.userHeaderLayout).performClick()
        assertEquals(PersonalCenterActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun notificationRowSwitchesTheOngoingNotificationOffAndOn() {
        signIn(0)
        WalkerPalNotificationManager.enableOngoingNotification(RuntimeEnvironment.getApplication())
        val tab = openMeTab()
        val notifications = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

        meRow(tab, "通知栏显示步数").performClick()
        assertFalse(WalkerPalNotificationManager.getOngoingNotificationEnabled())
        assertEquals(0, notifications.size())

        meRow(tab, "通知栏显示步数").performClick()
        assertTrue(WalkerPalNotificationManager.getOngoingNotificationEnabled())
        assertEquals(1, notifications.size())
    }

    @Test
    fun aboutShowsTheConsultQqAndEightTapsShowAPersistentLogSwitch() {
        UserManager.token = null
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val tab = openMeTab(followTo(MainActivity::class.java))
        // Waits until the consult QQ is stored, so the About screen opened below can show it.
        waitUntil { MMKV.defaultMMKV().getString("MMKV_CONSULT_QQ", null) != null }

        meRow(tab, "关于我们").performClick()
        val about = launch<AboutActivity>(nextStarted()!!)
        assertTrue("联系方式:${server.config.consultQQ}" in visibleTexts(about.window.decorView))

        // Eight title taps reveal the hidden log switch; the fresh screen below needs its own
        // eight.
        repeat(8) { about.findViewById<View>(R.id.toolbarTitle).performClick() }
        val logBtn = about.findViewById<Button>(R.id.logBtn)
        assertEquals(View.VISIBLE, logBtn.visibility)
        assertEquals("打开日志", logBtn.text.toString())
        logBtn.performClick()
        assertTrue(Logger.isReleaseEnable())

        // A new About screen must reflect the switch turned on above.
        val again = launch<AboutActivity>(Intent(about, AboutActivity::class.java))
        repeat(8) { again.findViewById<View>(R.id.toolbarTitle).performClick() }
        assertEquals("关闭日志", again.findViewById<Button>(R.id.logBtn).text.toString())
    }

    @Test
    fun logoutClearsTheUserAndReturnsToTheSplashAsANewGuest() {
        val user = signIn(500)
        openMeTab().findViewById<View>(R.id.userHeaderLayout).performClick()
        val centre = launch<PersonalCenterActivity>(nextStarted()!!)
        val list = centre.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits for all five rows; the fifth, index 4, is tapped to log out.
        waitUntil { list.childCount == 5 }

        list.getChildAt(4).performClick()
        assertEquals(null, UserManager.userInfo)
        assertFalse(UserManager.isLogin())
        assertEquals(0, UserManager.coins)
        // After logout the app goes through the splash to main, which must sign in a new guest
        // distinct from the old user.
        followTo(SplashActivity::class.java)
        followTo(MainActivity::class.java)
        val guest = server.state.userByToken(UserManager.token!!)!!
        assertTrue(guest.id != user.id && guest.isGuest)
    }

    @Test
    fun friendsInviteCodeIsCheckedByTheServer() {
        // The friend exists before sign-in; entering one's own code must draw the server's refusal
        // alert.
        val friend = synchronized(server.state) { server.state.createUser("friend-device") }
        val me = signIn(0)
        val page = launch<InviteCodeActivity>(Intent(RuntimeEnvironment.getApplication(), InviteCodeActivity::class.java))
        val edit = page.findViewById<EditText>(R.id.inviteCodeEditText)

        edit.setText(me.inviteCode)
        // The click handler is called directly, with the edit view as its argument.
        page.onCommitNowButtonClicked(edit)
        waitUntil { ShadowDialog.getLatestDialog() is SimpleAlert }
        assertTrue("邀请码错误，请输入好友分享的8位邀请码。" in visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView))

        edit.setText(friend.inviteCode)
        page.onCommitNowButtonClicked(edit)
        waitUntil { page.isFinishing }
        assertEquals("验证成功！", ShadowToast.getTextOfLatestToast())
    }
}
