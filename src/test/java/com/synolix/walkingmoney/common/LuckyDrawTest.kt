package com.synolix.walkingmoney.common

import android.widget.LinearLayout
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.followTo
import com.synolix.walkingmoney.modules.tigermachine.mainScreenAs
import com.synolix.walkingmoney.server.LotteryRoutes
import com.synolix.walkingmoney.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LuckyDrawTest : AppTest() {

    @Test
    fun aLuckyDrawCreditsItsPrize() {
        // The lottery object is shared server data, so its weights are saved here and restored in
        // the finally block; otherwise later tests would see the rigged odds.
        val lucky = LotteryRoutes.lotteryOf(LuckyActivity.LOTTERY_CODE)!!
        val weights = lucky.items.map { it.probability }
        // Only the 58-coin item keeps any weight, so every draw in this test lands on it.
        lucky.items.forEach { it.probability = if (it.coins == 58) 1 else 0 }
        try {
            val user = server.state.createUser("lucky-draw")
            LuckyActivity.startActivity(mainScreenAs(user))
            val screen = followTo(LuckyActivity::class.java)
            val chances = screen.findViewById<TextView>(R.id.luckyChances)
            // The prize row must hold one view per lottery item before the chances text is read.
            waitUntil(what = "prizes") { screen.findViewById<LinearLayout>(R.id.luckyPrizes).childCount == lucky.items.size }
            assertEquals("剩余3次机会，今日已抽0次", chances.text.toString())

            screen.findViewById<TextView>(R.id.luckyDrawBtn).performClick()
            // Both the server's user and the app's cached coins must show the prize; either alone
            // would pass a half-done credit.
            waitUntil(what = "prize credited") { user.coins == 58 && UserManager.coins == 58 }
            waitUntil(what = "refresh") { chances.text.toString() == "剩余2次机会，今日已抽1次" }
            assertEquals("恭喜抽中大份金币：58金币", screen.findViewById<TextView>(R.id.luckyResult).text.toString())
            assertEquals(true, LotteryRoutes.stateOf(user, lucky, server.config).draws.single().claimed)

            // a second draw reaches the first box: labelled by its draw count, it pays what the server answers
            screen.findViewById<TextView>(R.id.luckyDrawBtn).performClick()
            // 116 is two 58-coin draws: the rigged weights still apply to the second draw.
            waitUntil(what = "second prize") { chances.text.toString() == "剩余1次机会，今日已抽2次" && UserManager.coins == 116 }
            val box = screen.findViewById<LinearLayout>(R.id.luckyBoxes).getChildAt(0) as TextView
            assertEquals("2次", box.text.toString())
            box.performClick()
            // The box adds 2 coins, 116 to 118, on both the server and the app.
            waitUntil(what = "box paid") { user.coins == 118 && UserManager.coins == 118 }
        } finally {
            // Restoring by index relies on the items list keeping its order during the test.
            lucky.items.forEachIndexed { i, item -> item.probability = weights[i] }
        }
    }
}
