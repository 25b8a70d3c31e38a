package com.synolix.walkingmoney.modules.walkwhole

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.server.ShoujiRoutes
import com.synolix.walkingmoney.server.User
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class GetShoujiActivityTest : AppTest() {
    private lateinit var user: User
    /**
     * Copied when the test object is built, before any test rigs the odds, so oddsBack can restore
     * them.
     */
    private val weights = ShoujiRoutes.prizes.map { it.weight }

    @Before
    fun signedIn() {
        // A fresh user each test, so no day is signed and no coins are held at the start.
        user = server.state.createUser("shouji-" + System.nanoTime())
        UserManager.token = user.token
    }

    @After
    fun oddsBack() {
        // ShoujiRoutes.prizes outlives a single test. Without this, one test's rigged weights
        // would decide the next test's draws.
        ShoujiRoutes.prizes.forEachIndexed { i, prize -> prize.weight = weights[i] }
    }

    @Test
    fun signingMarksTodayAndShowsTheReward() {
        val screen = openFromEarnTab<GetShoujiActivity>(R.id.shoujiEntry)
        val grid = screen.findViewById<RecyclerView>(R.id.signRecyclerView)
        // Seven cells, one per day of the sign week.
        settle("sign week") { grid.childCount == 7 }
        // Today opens the week; the screen first tells what signing today gives.
        assertEquals("今天签到可获得现金红包", latest<ShoujiRewardAlert>()!!.findViewById<TextView>(R.id.description).text)

        val sign = screen.findViewById<TextView>(R.id.ivSign)
        sign.performClick()
        settle("signed") { !sign.isEnabled }
        assertEquals("恭喜获得0.3元", latest<ShoujiRewardAlert>()!!.findViewById<TextView>(R.id.description).text)
        assertEquals("明日再来", sign.text)
        assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById<View>(R.id.ivSigned).visibility)
        assertEquals(View.GONE, grid.getChildAt(1).findViewById<View>(R.id.ivSigned).visibility)
        assertEquals("(0.3/88)", screen.findViewById<TextView>(R.id.tvPercentageRedreward).text)
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        // The server keeps signed days as local yyyy-MM-dd strings, and only today may be among
        // them.
        assertEquals(setOf(today), ShoujiRoutes.wheel(user).signed)
    }

    @Test
    fun aSpinLandsOnTheServersPrizeAndCreditsItsCoins() {
        // Only type-3 prizes keep any weight, so the server's draw is fixed for the assertions
        // below.
        ShoujiRoutes.prizes.forEach { it.weight = if (it.type == 3) 1 else 0 }
        val screen = openFromEarnTab<GetShoujiActivity>(R.id.shoujiEntry)
        val start = screen.findViewById<TextView>(R.id.btnStart)
        settle("one chance") { start.text == "立即抽奖" }
        // The cells are named by row and column. This list walks the outer ring clockwise from the
        // top left, and ll22 is the centre button.
        val ring = listOf(R.id.ll11, R.id.ll12, R.id.ll13, R.id.ll23, R.id.ll33, R.id.ll32, R.id.ll31, R.id.ll21)
            .map { screen.findViewById<LinearLayout>(it) }
        // Each getDrawable call returns a new instance, so a lit cell is recognised by its shared
        // constantState.
        val lit = screen.getDrawable(R.drawable.bg_luck_shouji)!!.constantState

        screen.findViewById<View>(R.id.ll22).performClick()
        var last = -1
        // Sampling often means the last lit cell is seen before the alert appears.
        settle("prize", stepMs = 50) {
            // Stays -1 until some cell is seen lit. After that it only moves forward to the latest
            // lit one.
            ring.indexOfFirst { it.background.constantState == lit }.let { if (it >= 0) last = it }
            latest<GetCoinSuccessAlert>() != null
        }
        // The marquee stops one cell past the last lit one: the cell that shows the prize.
        assertEquals("100金币", (ring[(last + 1) % 8].getChildAt(0) as TextView).text)
        assertEquals("恭喜获得100金币", latest<GetCoinSuccessAlert>()!!.findViewById<TextView>(R.id.getCoinTitle).text)
        // user.coins is the server's count, which may be credited after the alert shows.
        settle("coins credited") { user.coins == 100 }
        settle("chance used") { start.text == "抽奖" }
        // The single chance is used up.
        assertEquals(0, ShoujiRoutes.wheel(user).directTimes)
        // There is exactly one coin win: it was fetched, and it was not doubled because no double
        // was asked for.
        assertTrue(ShoujiRoutes.wheel(user).coinWins.values.single().fetched)
        assertFalse(ShoujiRoutes.wheel(user).coinWins.values.single().doubled)
    }
}
