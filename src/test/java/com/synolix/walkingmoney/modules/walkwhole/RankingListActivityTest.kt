package com.synolix.walkingmoney.modules.walkwhole

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.Constants
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.RankingRoutes
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.visibleTexts
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RankingListActivityTest : AppTest() {
    private lateinit var user: User

    @Before
    fun signedIn() {
        // A fresh user each test, so the caller's own row is predictable.
        user = server.state.createUser("rank-" + System.nanoTime())
        UserManager.token = user.token
        // UserManager.coins is app-side and outlives a test. Zeroing it makes the screen show
        // "0个".
        UserManager.coins = 0
    }

    /** What WalkManager counted today. */
    private fun walked(steps: Int) {
        // The key is today's local date as yyyy-MM-dd. The stored value is a JSON object from day
        // to steps, e.g. {today: 850000}.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        // This is the multi-process file, where the screen reads today's steps.
        MMKV.mmkvWithID(Constants.MMKV_FILE_NAME_INTER_PROCESS_KV, MMKV.MULTI_PROCESS_MODE)
            .encode("MMKV_INTER_PROCESS_DAILY_STEPS", JSONObject(mapOf(today to steps)).toString())
    }

    @Test
    fun theRankingListsWalkersByStepsWithTheCallersRow() {
        val first = server.state.createUser("rank-a")
        val third = server.state.createUser("rank-b")
        RankingRoutes.report(first, 900000)
        RankingRoutes.report(third, 800000)
        // 850000 lies between 900000 and 800000, so the caller ranks second.
        walked(850000)

        val screen = openFromEarnTab<RankingListActivity>(R.id.rankingEntry)
        val list = screen.findViewById<RecyclerView>(R.id.rankinglistRecyclerView)
        // Four rows: the caller's summary row plus the three walkers.
        settle("ranking") { list.visibility == View.VISIBLE && list.childCount >= 4 }

        val row = { i: Int -> visibleTexts(list.getChildAt(i)) }
        // Row 0 is the caller's summary: rank, name, steps.
        assertEquals(listOf("2", user.userName, "850000步"), row(0))
        assertEquals(listOf(first.userName, "900000步"), row(1))
        // The caller also appears in the list at their own place.
        assertEquals(listOf(user.userName, "850000步"), row(2))
        assertEquals(listOf(third.userName, "800000步"), row(3))
        assertEquals("0个", screen.findViewById<TextView>(R.id.currentCoinsTextView).text)

        list.getChildAt(1).performClick()
        val grab = nextStarted()!!
        assertEquals(GrabGlodActivity::class.java.name, grab.component?.className)
        // The tapped walker's id travels as a string extra.
        assertEquals(first.id.toString(), grab.getStringExtra(GrabGlodActivity.USERID))
    }

    @Test
    fun grabbingABubbleCreditsItsCoinsOnceAndRemovesIt() {
        val walker = server.state.createUser("rank-walker")
        RankingRoutes.report(walker, 700000)
        val ranking = openFromEarnTab<RankingListActivity>(R.id.rankingEntry)
        val list = ranking.findViewById<RecyclerView>(R.id.rankinglistRecyclerView)
        settle("ranking") { list.visibility == View.VISIBLE && list.childCount >= 2 }
        // Other users of the shared server may be listed too, so the row is found by name. Index 0
        // is the caller's summary row and is skipped.
        val walkerRow = (1 until list.childCount).map { list.getChildAt(it) }.first { walker.userName in visibleTexts(it) }

        walkerRow.performClick()
        var screen = launch<GrabGlodActivity>(nextStarted()!!)
        settle("bubbles") { screen.findViewById<View>(R.id.llCoin2).visibility == View.VISIBLE }
        // The walker offers two bubbles, 50 and 30.
        assertEquals("50", screen.findViewById<TextView>(R.id.tvCoin1).text)
        assertEquals("30", screen.findViewById<TextView>(R.id.tvCoin2).text)

        screen.findViewById<View>(R.id.llCoin1).performClick()
        // Waits for both the alert and the app-side coins, which change only after the server
        // answers.
        settle("grabbed") { latest<GetCoinSuccessAlert>() != null && UserManager.coins == 50 }
        assertEquals("恭喜获得50金币", latest<GetCoinSuccessAlert>()!!.findViewById<TextView>(R.id.getCoinTitle).text)
        assertEquals(50, user.coins)

        // Reopening reloads from the server: the grabbed bubble is gone and the 30 moves into the
        // first slot.
        walkerRow.performClick()
        screen = launch(nextStarted()!!)
        val records = screen.findViewById<RecyclerView>(R.id.grabRecordRecyclerView)
        settle("records") { records.childCount == 1 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.llCoin2).visibility)
        assertEquals("30", screen.findViewById<TextView>(R.id.tvCoin1).text)
        // Only the name and the amount are checked; the row shows more text after them.
        assertEquals(listOf(user.userName, "抢了50金币"), visibleTexts(records.getChildAt(0)).take(2))
        // Still 50: reopening the screen credits nothing again.
        assertEquals(50, user.coins)
    }
}
