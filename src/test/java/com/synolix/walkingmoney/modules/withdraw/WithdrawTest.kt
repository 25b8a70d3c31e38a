package com.synolix.walkingmoney.modules.withdraw

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.followTo
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.modules.me.openMeTab
import com.synolix.walkingmoney.modules.me.signIn
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.MeRoutes
import com.synolix.walkingmoney.visibleTexts
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WithdrawTest : AppTest() {

    @Before
    fun agreed() {
        // Stored before any screen opens, so each test starts with the policy already agreed.
        MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
    }

    /** Taps the option showing [money] once the server's list has arrived, then submits. */
    private fun withdraw(page: WithdrawActivity, money: String) {
        val grid = page.findViewById<RecyclerView>(R.id.recyclerView)
        // The options arrive from the server, so the cell can be tapped only once it exists.
        waitUntil(what = "options") { (0 until grid.childCount).any { money in visibleTexts(grid.getChildAt(it)) } }
        (0 until grid.childCount).map { grid.getChildAt(it) }.first { money in visibleTexts(it) }
            .findViewById<View>(R.id.contentView).performClick()
        page.findViewById<View>(R.id.withdrawButton).performClick()
    }

    @Test
    fun withdrawalDeductsCoinsAndShowsInTheHistoryAsUnderReview() {
        val user = signIn(12000)
        openMeTab().findViewById<View>(R.id.withdrawTextView).performClick()
        val page = launch<WithdrawActivity>(nextStarted()!!)

        withdraw(page, "1元")
        // 12000 - 10000 = 2000, so the 1元 option costs 10000 coins here.
        waitUntil(what = "coins deducted") { UserManager.coins == 2000 }
        assertEquals(2000, user.coins)
        assertTrue("我的金币：2000" in visibleTexts(page.window.decorView))

        page.findViewById<View>(R.id.withdrawRecordTextView).performClick()
        val history = followTo(WithdrawRecordActivity::class.java)
        // The new record shows as "+1" and as still under review.
        waitUntil(what = "history") { visibleTexts(history.window.decorView).containsAll(listOf("微信提现+1", "审核中")) }
    }

    @Test
    fun withdrawalWithoutEnoughCoinsIsRefusedWithTheServersMessage() {
        val user = signIn(12000)
        val page = launch<WithdrawActivity>(Intent(RuntimeEnvironment.getApplication(), WithdrawActivity::class.java))
        // This lowers the server's coins after the page has loaded, so the app still believes
        // there are 12000 and the refusal must come from the server. The lock guards state that
        // the server thread also uses.
        synchronized(server.state) { user.coins = 5000 }

        withdraw(page, "1元")
        waitUntil(what = "refusal") { ShadowToast.getTextOfLatestToast() == "金币不足，无法提现" }
        // Nothing was deducted and no order was recorded.
        assertEquals(5000, user.coins)
        assertTrue(MeRoutes.orders.none { it.userId == user.id })
    }
}
