package com.synolix.walkingmoney.modules.goal

import android.app.Dialog
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.Constants
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.ad.WPAdUtils
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.modules.goal.alert.CommonNoticeAlert
import com.synolix.walkingmoney.modules.goal.alert.CompetitionApplySuccessAlert
import com.synolix.walkingmoney.modules.goal.alert.LoseGoalAlert
import com.synolix.walkingmoney.modules.goal.alert.ReachGoalAlert
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.ReachGoalRoutes
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ReachGoalTest : AppTest() {

    private lateinit var user: User

    @Before
    fun signedIn() {
        user = newUser()
        UserManager.token = user.token
        UserManager.coins = 0
        WPAdConfig.setAdEnable(true)
    }

    @After
    fun realClock() {
        // The clock lives on ReachGoalRoutes and outlives the test, so it goes back to real time
        // for the next one.
        ReachGoalRoutes.clock = Clock.systemDefaultZone()
    }

    @Test
    fun signUpForTomorrowShowsTheSuccessAlertAndASecondSignUpIsRefused() {
        val day = LocalDate.of(2031, 1, 10)
        at(day)
        val first = openContest()
        // Both screens are opened before any sign-up, so the second one still shows an enabled
        // button.
        val second = openContest()

        first.findViewById<TextView>(R.id.signUpBtn).performClick()
        val success = waitForDialog(CompetitionApplySuccessAlert::class.java)
        // A sign-up is for the next day's period, not the current one.
        assertEquals("${mmdd(day.plusDays(1))}期3000步达标赛", success.findViewById<TextView>(R.id.apply_success_desc).text.toString())
        waitUntil(what = "signed-up button") { !first.findViewById<TextView>(R.id.signUpBtn).isEnabled }
        assertEquals("已报名", first.findViewById<TextView>(R.id.signUpBtn).text.toString())

        // the second screen still offers the sign-up: the server refuses it
        second.findViewById<TextView>(R.id.signUpBtn).performClick()
        val notice = waitForDialog(CommonNoticeAlert::class.java)
        assertEquals("本期已报名，请勿重复报名", notice.findViewById<TextView>(R.id.noticeContent).text.toString())
        // Two clicks leave a single entry in that period.
        assertEquals(setOf(user.id), period(1, day.plusDays(1)).entries.keys)
    }

    @Test
    fun settledPeriodsShowTheShareOnceThenTheMiss() {
        val day = LocalDate.of(2031, 2, 10)
        // Signing up the day before puts this user in both of that day's periods.
        at(day.minusDays(1))
        val contest = openContest()
        contest.findViewById<TextView>(R.id.signUpBtn).performClick()
        waitForDialog(CompetitionApplySuccessAlert::class.java).findViewById<TextView>(R.id.successEnsureBtn).performClick()
        contest.findViewById<TextView>(R.id.tabTwo).performClick()
        // The second tab switches to the 8000-step contest; the sign-up must wait until its title
        // shows it.
        waitUntil(what = "8000-step period") { contest.findViewById<TextView>(R.id.nextTitle).text.contains("8000") }
        contest.findViewById<TextView>(R.id.signUpBtn).performClick()
        waitUntil(what = "second sign-up") { period(2, day).entries.containsKey(user.id) }

        // two more walkers in the 3000-step period: one reaches the target, one doesn't
        val reacher = newUser()
        val misser = newUser()
        // Direct writes to server data hold the same server.state lock as every other direct
        // access in these tests.
        synchronized(server.state) {
            listOf(reacher, misser).forEach { period(1, day).entries[it.id] = ReachGoalRoutes.Entry(it.id) }
            ReachGoalRoutes.report(reacher.id, day, 4000)
            ReachGoalRoutes.report(misser.id, day, 1000)
        }

        // on the day: the app reports its 5000 steps (enough for 3000, not for 8000)
        at(day)
        stepsToday(5000)
        val onTheDay = openContest()
        // The pool is 9000 for 3 entrants, 3000 each; 2 reached the target, this user with 5000
        // and the other with 4000.
        assertEquals("奖池：9000金币   参赛：3人   已达标：2人", onTheDay.findViewById<TextView>(R.id.currentInfo).text.toString())

        at(day.plusDays(1))
        openContest()
        val reached = waitForDialog(ReachGoalAlert::class.java)
        // 9000 split between 2 who reached the target is 4500 each.
        assertEquals("恭喜获得4500金币", reached.findViewById<TextView>(R.id.getCoinTitle).text.toString())
        assertEquals("总奖池：9000金币   达标人数：2人", reached.findViewById<TextView>(R.id.reachGoalInfo).text.toString())
        assertEquals(4500, user.coins)
        assertEquals(4500, UserManager.coins)

        // Three seconds of main-looper time pass before the close button is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        reached.findViewById<Button>(R.id.closeButton).performClick()
        // The 8000-step period was missed with 5000 steps, so its alert follows the share.
        val lost = waitForDialog(LoseGoalAlert::class.java)

        // opened again: nothing left to show or credit
        openContest()
        runFor(600)
        // After 600 ms of real time the latest dialog is still the miss alert: a third opening
        // shows nothing new.
        assertSame(lost, ShadowDialog.getLatestDialog())
        assertEquals(4500, user.coins)
    }

    @Test
    fun recordsLoadTwentyThenMoreOnLoadMoreAndShowTheEmptyView() {
        val today = LocalDate.of(2031, 4, 30)
        synchronized(server.state) {
            // One entry per day for the 25 days before today, none with steps reported.
            for (i in 1..25) period(1, today.minusDays(i.toLong())).entries[user.id] = ReachGoalRoutes.Entry(user.id)
        }
        at(today)
        val contest = openContest()

        val records = openRecords(contest)
        val list = records.findViewById<RecyclerView>(R.id.recordRecyclerView)
        waitUntil(what = "page 1") { list.adapter!!.itemCount == 20 }
        assertEquals("25", records.findViewById<TextView>(R.id.signupCount).text.toString())
        waitUntil(what = "rows") { list.childCount > 0 }
        // Newest first: the top row is yesterday's period, and with no steps reported it did not
        // reach the target.
        assertEquals("${mmdd(today.minusDays(1))}期", list.getChildAt(0).findViewById<TextView>(R.id.dayNum).text.toString())
        assertEquals("未达标", list.getChildAt(0).findViewById<TextView>(R.id.recordStatus).text.toString())

        pullUp(records.findViewById(R.id.refreshLayout), list)
        waitUntil(what = "page 2") { list.adapter!!.itemCount == 25 }

        contest.findViewById<TextView>(R.id.tabTwo).performClick()
        waitUntil(what = "8000-step period") { contest.findViewById<TextView>(R.id.nextTitle).text.contains("8000") }
        val empty = openRecords(contest)
        // The user has no 8000-step entries, so that record list shows its empty view.
        waitUntil(what = "empty view") { empty.findViewById<View>(R.id.layoutWhenNotOpen).visibility == View.VISIBLE }
    }

    private fun newUser(): User = synchronized(server.state) { server.state.createUser("goal-test-device") }

    private fun period(type: Int, day: LocalDate) = ReachGoalRoutes.periodOf(ReachGoalRoutes.kinds.getValue(type), day)

    /** The server's day: noon of [day]. */
    private fun at(day: LocalDate) {
        val zone = ZoneId.systemDefault()
        // Noon keeps the fixed instant well inside the same calendar day in that zone.
        ReachGoalRoutes.clock = Clock.fixed(day.atTime(12, 0).atZone(zone).toInstant(), zone)
    }

    private fun mmdd(day: LocalDate) = day.format(DateTimeFormatter.ofPattern("MMdd"))

    /** Today's steps as WalkManager keeps them. */
    private fun stepsToday(steps: Int) {
        // Keyed by the host's current date, not by the server clock set with at().
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        MMKV.mmkvWithID(Constants.MMKV_FILE_NAME_INTER_PROCESS_KV, MMKV.MULTI_PROCESS_MODE)
            .encode("MMKV_INTER_PROCESS_DAILY_STEPS", JSONObject(mapOf(today to steps)).toString())
    }

    private fun openContest(): ReachGoalActivity {
        val activity = Robolectric.buildActivity(ReachGoalActivity::class.java).setup().get()
        // as the main screen does before the contest can be opened
        WPAdUtils.preloadAdInMainActivity(activity)
        waitUntil(what = "contest info") { activity.findViewById<TextView>(R.id.nextInfo).text.isNotEmpty() }
        return activity
    }

    private fun openRecords(contest: ReachGoalActivity): CompetitionResultActivity {
        contest.findViewById<TextView>(R.id.recordBtn).performClick()
        return launch(nextStarted()!!)
    }

    private fun <T : Dialog> waitForDialog(type: Class<T>): T {
        // A dialog of the right type that has already been dismissed could still be the latest
        // one, so isShowing is checked too.
        waitUntil(what = type.simpleName) { type.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing }
        return type.cast(ShadowDialog.getLatestDialog())!!
    }

    private fun runFor(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // This uses wall-clock time, not the main looper's, so waitUntil keeps running for the
        // whole span.
        waitUntil { System.currentTimeMillis() > end }
    }

    /** A finger drag up at the end of the list, as a user asks for more. */
    private fun pullUp(layout: SmartRefreshLayout, list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // Each pass lets the list lay out after the scroll until it can't scroll further down.
        waitUntil(what = "end of the list") {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            !list.canScrollVertically(1)
        }
        val down = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        val y = layout.height / 2f
        // All events share one down time; the drag runs 600 pixels upward from the layout's
        // centre.
        listOf(MotionEvent.ACTION_DOWN to y, MotionEvent.ACTION_MOVE to y - 100, MotionEvent.ACTION_MOVE to y - 600,
            MotionEvent.ACTION_UP to y - 600).forEach { (action, at) ->
            layout.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, at, 0))
        }
    }
}
