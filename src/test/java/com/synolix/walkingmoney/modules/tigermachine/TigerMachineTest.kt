package com.synolix.walkingmoney.modules.tigermachine

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.MainActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.followTo
import com.synolix.walkingmoney.modules.home.alert.DoubleSuccessAlert
import com.synolix.walkingmoney.modules.hundredmatch.networkQuiet
import com.synolix.walkingmoney.modules.tigermachine.wheel.SlotMachineView
import com.synolix.walkingmoney.server.LotteryRoutes
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.waitUntil
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.tencent.mmkv.MMKV

/** Signed in as [user] on the main screen, as the app runs (it preloads the ads the game screens show). */
fun mainScreenAs(user: User): MainActivity {
    UserManager.token = user.token
    UserManager.coins = 0
    // The policy is marked agreed before MainActivity is built.
    MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

@RunWith(RobolectricTestRunner::class)
class TigerMachineTest : AppTest() {

    /**
     * One shared lottery object. Tests that change its item weights must restore them.
     */
    private val slot = LotteryRoutes.lotteryOf(LotteryRoutes.SLOT_CODE)!!

    private fun open(user: User): TigerMachineActivity {
        TigerMachineActivity.startActivity(mainScreenAs(user))
        val activity = followTo(TigerMachineActivity::class.java)
        waitUntil(what = "machine info") { activity.findViewById<TextView>(R.id.textViewCountLeft).text.isNotEmpty() }
        return activity
    }

    @Test
    fun drawStopsTheReelsOnTheServersStopsAndCreditsItsCoinsOnceAndTheDoubleOnce() {
        // Saves the weights, then leaves the 30-coin item as the only possible draw; finally
        // restores them by index.
        val weights = slot.items.map { it.probability }
        slot.items.forEach { it.probability = if (it.coins == 30) 1 else 0 }
        try {
            val user = server.state.createUser("slot-draw")
            val machine = open(user)
            // A new user has five chances. The dialog showing the day's chances is dismissed
            // before drawing.
            assertEquals("剩余5次机会", machine.findViewById<TextView>(R.id.textViewCountLeft).text.toString())
            ShadowDialog.getLatestDialog().dismiss() // the day's chances

            machine.findViewById<ImageView>(R.id.drawBtn).performClick()
            val state = LotteryRoutes.stateOf(user, slot, server.config)
            waitUntil(what = "draw") { state.draws.isNotEmpty() }
            // Five seconds of looper time let the reels finish before the claim.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the reels spin and stop
            waitUntil(what = "claim") { user.coins == 30 && UserManager.coins == 30 }
            // The item info is dash-separated SYMBOLS indices. The stops must read "10-10-10", and
            // the view must expose the same text as its content description.
            val stops = state.draws[0].item.info.split("-").joinToString("-") { SlotMachineView.SYMBOLS[it.toInt()] }
            assertEquals("10-10-10", stops)
            assertEquals(stops, machine.findViewById<View>(R.id.smView).contentDescription)

            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.doubleCoinButton).performClick()
            waitUntil(what = "double") { ShadowDialog.getLatestDialog() is DoubleSuccessAlert }
            // Doubling adds the 30 again: 30 + 30 = 60, on the server and in the app.
            assertEquals(60, user.coins)
            assertEquals(60, UserManager.coins)
            // The draw used one chance: 5 - 1 = 4.
            waitUntil(what = "refresh") {
                machine.findViewById<TextView>(R.id.textViewCountLeft).text.toString() == "剩余4次机会"
            }
        } finally {
            slot.items.forEachIndexed { i, item -> item.probability = weights[i] }
        }
    }

    @Test
    fun noChanceLeftOffersTheVideoWhichAddsOne() {
        val user = server.state.createUser("slot-video")
        val state = LotteryRoutes.stateOf(user, slot, server.config)
        // With no chances left, a tap offers a video, which adds one chance and counts one
        // redemption.
        state.residuetimes = 0
        state.seen = true
        val machine = open(user)
        assertEquals("剩余0次机会", machine.findViewById<TextView>(R.id.textViewCountLeft).text.toString())
        assertEquals(View.VISIBLE, machine.findViewById<View>(R.id.drawCountLayout).visibility)
        assertEquals("看视频兑换", machine.findViewById<TextView>(R.id.videoRewardText).text.toString())

        machine.findViewById<ImageView>(R.id.drawBtn).performClick()
        waitUntil(what = "video chance") {
            machine.findViewById<TextView>(R.id.textViewCountLeft).text.toString() == "剩余1次机会"
        }
        assertEquals(1, state.dayredeemtimes)
        assertEquals(View.INVISIBLE, machine.findViewById<View>(R.id.drawCountLayout).visibility)
    }

    @Test
    fun leavingTheMachineDuringTheWaitForNewChancesChangesNothing() {
        val user = server.state.createUser("slot-leaver")
        val state = LotteryRoutes.stateOf(user, slot, server.config)
        state.residuetimes = 0
        // All redemptions are used, so the screen shows a countdown ending "后再来" instead of the
        // video offer.
        state.dayredeemtimes = slot.redeemtimes
        state.seen = true
        // also runs mainScreenAs before setup, so the user is signed in when the activity is
        // created.
        val controller = Robolectric.buildActivity(TigerMachineActivity::class.java).also { mainScreenAs(user) }.setup()
        waitUntil(what = "countdown") { controller.get().findViewById<TextView>(R.id.videoRewardText).text.endsWith("后再来") }

        controller.pause().stop().destroy()
        // Runs past the countdown's end after destroy; the test passes as long as nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1)) // past the countdown's end
    }
}
