package com.synolix.walkingmoney.modules.morningevening

import android.app.ProgressDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.modules.hundredmatch.fromMainScreen
import com.synolix.walkingmoney.modules.hundredmatch.networkQuiet
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.MorningEveningRoutes
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.tencent.mmkv.MMKV
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.TemporalAdjusters

@RunWith(RobolectricTestRunner::class)
class MorningEveningActivityTest : AppTest() {
    private lateinit var user: User
    // a day ahead of the device clock, so the app's countdown to the window is positive
    private val day: LocalDate = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.WEDNESDAY))

    @Before
    fun signedIn() {
        // nanoTime keeps each test's device id distinct.
        user = server.state.createUser("morning-" + System.nanoTime())
        UserManager.token = user.token
        UserManager.coins = 0
        fromMainScreen()
    }

    @After
    fun clockBack() {
        // Restores the real clock so later tests do not run at the time fixed by at().
        server.config.clock = { System.currentTimeMillis() }
    }

    /**
     * Fixes the server clock to [hour]:[minute] on [day] in the device's zone.
     */
    private fun at(hour: Int, minute: Int) {
        val millis = day.atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        server.config.clock = { millis }
    }

    private fun openMorning(): MorningEveningActivity = morningScreen().get()

    private fun morningScreen(): ActivityController<MorningEveningActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), MorningEveningActivity::class.java)
            .putExtra(MorningEveningActivity.FLAG_MORNING_EVENING_FROM, MorningEveningActivity.FLAG_MORNING_EVENING_MORNING)
        val controller = Robolectric.buildActivity(MorningEveningActivity::class.java, intent).setup()
        // Waits for the server's check-in info; until then the screen's button text is not
        // meaningful.
        waitUntil(what = "check-in info") { controller.get().findViewById<TextView>(R.id.checkDesc).text.startsWith("早起打卡: 05:00") }
        return controller
    }

    @Test
    fun checkInOnlyInsideTheWindow() {
        // 04:00 comes before the window, so the button shows a countdown and a tap only toasts.
        at(4, 0)
        var screen = openMorning()
        val early = screen.findViewById<TextView>(R.id.checkBtn)
        assertTrue(early.text.toString(), early.text.startsWith("距离早起打卡"))
        early.performClick()
        assertEquals("还没到打卡时间哦~", ShadowToast.getTextOfLatestToast())

        at(6, 30)
        screen = openMorning()
        val button = screen.findViewById<TextView>(R.id.checkBtn)
        assertEquals("打卡", button.text)
        button.performClick()
        waitUntil(what = "checked in") { button.text == "已打卡" }
        assertEquals("1", screen.findViewById<TextView>(R.id.totalCheckNum).text)
        // [day] is the only morning day recorded.
        assertEquals(setOf(day), MorningEveningRoutes.record(user).days(MorningEveningRoutes.MORNING).keys)

        // share from the check-in alert: the poster is drawn, then the missing WeChat app is reported
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.shareWechat).performClick()
        waitUntil(what = "no WeChat") { ShadowToast.getTextOfLatestToast() == "未安装微信，请先安装微信" }
        // The loading dialog opened for the poster must close after the failure.
        waitUntil(what = "loading closed") { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } }

        // A second tap is refused with a toast.
        button.performClick()
        assertEquals("已打卡", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aBoxOpensOnceEnoughDaysAreCheckedAndItsDoublePaysAgain() {
        at(10, 0)
        val days = MorningEveningRoutes.record(user).days(MorningEveningRoutes.MORNING)
        // Two earlier checked days reach box1's requirement of two, shown as "2次".
        days[day.minusDays(2)] = false
        days[day.minusDays(1)] = false
        val screen = openMorning()
        assertEquals("+30金币", screen.findViewById<TextView>(R.id.boxText1).text)
        assertEquals("2次", screen.findViewById<TextView>(R.id.boxDes1).text)

        // box2 is tapped first, and the total after box1 must still be exactly 30.
        screen.findViewById<View>(R.id.box2).performClick()
        screen.findViewById<View>(R.id.box1).performClick()
        waitUntil(what = "box reward") { ShadowDialog.getLatestDialog() is GetCoinSuccessAlert }
        assertEquals(30, user.coins)
        assertEquals(30, UserManager.coins)

        ShadowDialog.getLatestDialog().findViewById<View>(R.id.doubleCoinButton).performClick()
        // Doubling adds another 30. networkQuiet lets outstanding requests finish before the
        // server-side balance is read.
        waitUntil(what = "double") { UserManager.coins == 60 }
        networkQuiet()
        assertEquals(60, user.coins)

        // Sets the login flag before the rules tap.
        MMKV.defaultMMKV().putBoolean(UserManager.MMKV_KEY_USER_IS_LOGIN, true)
        screen.findViewById<View>(R.id.desc).performClick()
        val rules = launch<MnRulesActivity>(nextStarted()!!).findViewById<TextView>(R.id.textView).text.toString()
        assertTrue(rules, rules.contains("每周补打卡次数不能超过${MorningEveningRoutes.RECHECKS_PER_WEEK}次"))
    }

    @Test
    fun theCountdownRunsAgainWhenTheScreenComesBack() {
        at(4, 0)
        val controller = morningScreen()
        val button = controller.get().findViewById<TextView>(R.id.checkBtn)
        // The countdown text is read while stopped; after restart and 3 s of looper time it must
        // have changed.
        controller.pause().stop()
        val frozen = button.text.toString()

        controller.restart().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(button.text.startsWith("距离早起打卡"))
        assertNotEquals(frozen, button.text.toString())
    }
}
