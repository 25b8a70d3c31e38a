package com.synolix.walkingmoney.modules.walkwhole

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.modules.scratchcard.GuaguakaActivity
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.EarnRoutes
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale

/** Runs the main looper, moving its clock [stepMs] a round (marquee, timers, frames), until [done]. */
fun settle(what: String, stepMs: Long = 20, done: () -> Boolean) {
    // The limit is 10 s of wall time. Each round moves the looper clock stepMs and sleeps 10 ms so
    // other threads can post their results.
    val end = System.currentTimeMillis() + 10000
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
        Thread.sleep(10)
    }
}

/** The latest shown dialog of [T]. */
inline fun <reified T : Dialog> latest(): T? = ShadowDialog.getShownDialogs().lastOrNull { it is T } as T?

/** The main screen (which preloads the ads) on its earn tab. */
fun earnTab(): MainActivity {
    MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // rlTabTwo is the earn tab.
    main.findViewById<View>(R.id.rlTabTwo).performClick()
    return main
}

/** Taps an entry of the earn tab and shows the screen it starts. */
fun <T : Activity> openFromEarnTab(entry: Int): T {
    earnTab().findViewById<View>(entry).performClick()
    return launch(nextStarted()!!)
}

@RunWith(RobolectricTestRunner::class)
class EarnTwoFragmentTest : AppTest() {

    @Test
    fun theGridMarksTheCheckedInDaysAndShowsTheCoinsOfTheOthers() {
        // nanoTime keeps the device id distinct per run.
        val user = server.state.createUser("earn-" + System.nanoTime())
        UserManager.token = user.token
        // Checked in yesterday and today (the home tab's check-in records the days there).
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // Dates use the device's zone, where 86400000 ms is one day back, giving yesterday and
        // today.
        EarnRoutes.checkedDays(user).addAll(listOf(day.format(System.currentTimeMillis() - 86400000L), day.format(System.currentTimeMillis())))

        val main = earnTab()
        val grid = main.findViewById<RecyclerView>(R.id.signRecyclerView)
        // Seven cells, one per day.
        settle("sign grid") { grid.childCount == 7 }

        val cells = (0 until 7).map { grid.getChildAt(it).findViewById<TextView>(R.id.tvBg).text.toString() }
        // The two checked days show no coins. The other five show 30, 50, 80, 100 and 200.
        assertEquals(listOf("", "", "30", "50", "80", "100", "200"), cells)
        assertEquals("1天", grid.getChildAt(0).findViewById<TextView>(R.id.tvDay).text)
        assertEquals("已连续签到2天", main.findViewById<TextView>(R.id.checkDaysTextView).text)

        // The entries open the earning screens.
        for ((entry, screen) in listOf(R.id.shoujiEntry to GetShoujiActivity::class.java,
                R.id.rankingEntry to RankingListActivity::class.java, R.id.guaguakaEntry to GuaguakaActivity::class.java)) {
            main.findViewById<View>(entry).performClick()
            assertEquals(screen.name, nextStarted()?.component?.className)
        }
    }
}
