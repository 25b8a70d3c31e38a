package com.synolix.walkingmoney.modules.hundredmatch

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonShowAlert
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.server.HundredmatchRoutes
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.visibleTexts
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.ZoneId

/** The main screen first, as the app always runs: it preloads the ads the game screens show. */
fun fromMainScreen() {
    MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
    Robolectric.buildActivity(MainActivity::class.java).setup()
    // Requests the main screen starts must finish before the game screen opens.
    networkQuiet()
}

/** Runs the main looper until no request of the app is in flight and its replies are handled. */
fun networkQuiet() {
    val dispatcher = (NetworkManager.retrofit.callFactory() as OkHttpClient).dispatcher()
    waitUntil(what = "network quiet") { dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0 }
    // One more pass, so replies posted to the main looper after the dispatcher went idle are
    // handled too.
    waitUntil { true }
}

@RunWith(RobolectricTestRunner::class)
class HundredmatchActivityTest : AppTest() {
    private lateinit var user: User
    private var period = 0

    @Before
    fun signedIn() {
        // nanoTime gives each test its own device name.
        user = server.state.createUser("hundredmatch-" + System.nanoTime())
        UserManager.token = user.token
        // 10:30 today on the server: the 10:00 ticket is the one to claim
        val at = LocalDate.now().atTime(10, 30).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // The server clock is pinned; the period number is worked out from that same instant.
        server.config.clock = { at }
        period = HundredmatchRoutes.periodOf(HundredmatchRoutes.now(server.config))
        fromMainScreen()
    }

    @After
    fun clockBack() {
        // The clock is server config that outlives the test, so it goes back to real time.
        server.config.clock = { System.currentTimeMillis() }
    }

    private fun open(): HundredmatchActivity {
        val screen = Robolectric.buildActivity(HundredmatchActivity::class.java).setup().get()
        // The period title appears only once the match info has loaded.
        waitUntil(what = "match info") { screen.findViewById<TextView>(R.id.tv_periods).text.startsWith("第${period}期") }
        return screen
    }

    private fun ticketButton(screen: HundredmatchActivity, hour: String): View {
        val grid = screen.findViewById<RecyclerView>(R.id.cardsRecyclerView)
        val row = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tv_time).text == hour }
        return row.findViewById(R.id.btn_get)
    }

    @Test
    fun enrolByVideoThenClaimThisHoursTicketOnce() {
        var screen = open()
        assertTrue(screen.findViewById<View>(R.id.iv_freejoin).isEnabled)
        // Before enrolment even the current hour's ticket can't be claimed.
        assertTrue(!ticketButton(screen, "10:00").isEnabled)

        screen.findViewById<View>(R.id.iv_freejoin).performClick()
        waitUntil(what = "enrolment") { !screen.findViewById<View>(R.id.iv_freejoin).isEnabled }
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast())
        assertTrue(HundredmatchRoutes.entry(user, period) != null)

        // Reopened so the screen reads the enrolment and the entrant count again.
        screen = open()
        assertTrue(visibleTexts(screen.window.decorView).contains("已有1人参加"))
        val ticket = ticketButton(screen, "10:00")
        assertTrue(ticket.isEnabled)
        // 11:00 is still ahead of the server's 10:30.
        assertTrue(!ticketButton(screen, "11:00").isEnabled)
        ticket.performClick()
        val count = screen.findViewById<TextView>(R.id.tv_cardsnum)
        waitUntil(what = "ticket") { count.text == "1张奖券" }
        assertEquals(setOf(10), HundredmatchRoutes.entry(user, period)!!.hours)

        // A repeated claim for the same hour leaves the count and the server's hours unchanged.
        ticket.performClick()
        networkQuiet()
        assertEquals("1张奖券", count.text)
        assertEquals(setOf(10), HundredmatchRoutes.entry(user, period)!!.hours)
    }

    @Test
    fun yesterdaysLostPeriodPaysItsCompensationOnce() {
        // Enrolled in the previous period with tickets for 9:00 and 10:00 and no win.
        HundredmatchRoutes.enrol(user, period - 1).hours.addAll(listOf(9, 10))
        val screen = open()

        screen.findViewById<View>(R.id.iv_pastresult).performClick()
        waitUntil(what = "past result") { ShadowDialog.getLatestDialog() is CommonShowAlert }
        val alert = ShadowDialog.getLatestDialog()
        val texts = visibleTexts(alert.window!!.decorView)
        assertTrue(texts.toString(), texts.containsAll(listOf("很遗憾${period - 1}期未中奖", "系统额外奖励70金币", "立即领取")))
        alert.findViewById<View>(R.id.doubleCoinButton).performClick()
        waitUntil(what = "compensation") { ShadowToast.getTextOfLatestToast() == "补偿金币领取成功" }
        // The button doubles the 70-coin compensation: 140.
        assertEquals(140, user.coins)

        screen.findViewById<View>(R.id.iv_pastresult).performClick()
        waitUntil(what = "second past result") { ShadowDialog.getLatestDialog() !== alert }
        // Once paid, the result alert no longer offers the claim button, and the coins stay at
        // 140.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.doubleCoinButton).visibility)
        assertEquals(140, user.coins)
    }
}
