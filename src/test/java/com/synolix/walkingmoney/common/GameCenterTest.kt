package com.synolix.walkingmoney.common

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cmcm.cmgame.GamePlayActivity
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdUtils
import com.synolix.walkingmoney.modules.hundredmatch.networkQuiet
import com.synolix.walkingmoney.modules.home.alert.GetCoinSuccessAlert
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.server.GameRoutes
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GameCenterTest : AppTest() {

    private fun withText(view: View, text: String): View? {
        if (view is TextView && view.text == text) return view
        // Depth-first; the first match wins.
        if (view is ViewGroup) for (i in 0 until view.childCount) withText(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun playTimeIsPaidOnReturnToTheGameCentre() {
        val user = server.state.createUser("game-device")
        UserManager.token = user.token
        // Starts from zero stored play seconds.
        MMKV.defaultMMKV().putInt("MMKV_GAME_SECOND", 0)
        val controller = Robolectric.buildActivity(GameCenterActivity::class.java).setup()
        WPAdUtils.preloadAdInMainActivity(controller.get()) // what MainActivity did before
        withText(controller.get().findViewById(R.id.gameView), "开始游戏")!!.performClick()

        // Launches the game the click asked for.
        val game = Robolectric.buildActivity(GamePlayActivity::class.java, nextStarted()).setup()
        // 90 s of looper time counts as 90 s of play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90))
        // The centre is paused before the game ends, as it would be with the game on top. The
        // seconds are stored when the game finishes.
        controller.pause()
        game.get().finish()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(90, MMKV.defaultMMKV().getInt("MMKV_GAME_SECOND", 0))

        controller.resume()
        // Payment happens on resume and resets the stored seconds to 0. The default −1 keeps a
        // missing key from looking paid.
        waitUntil(what = "game coins") { MMKV.defaultMMKV().getInt("MMKV_GAME_SECOND", -1) == 0 }
        // 1.5 minutes' worth, with integer division: at 10 coins a minute, 90 × 10 / 60 = 15.
        val paid = 90 * GameRoutes.coinsPerMinute / 60
        assertEquals(paid, user.coins)
        assertEquals(paid, UserManager.coins)
    }

    @Test
    fun playTimePaidAfterTheGameCentreClosedShowsNoDialog() {
        val user = server.state.createUser("game-leaver")
        UserManager.token = user.token
        MMKV.defaultMMKV().putInt("MMKV_GAME_SECOND", 90)
        synchronized(server.state) { // the reply waits until the screen is closed
            Robolectric.buildActivity(GameCenterActivity::class.java).setup().pause().stop().destroy()
        }

        // Waits for the outstanding request to finish.
        networkQuiet()
        assertEquals(90 * GameRoutes.coinsPerMinute / 60, UserManager.coins)
        // The screen was gone when the reply came, so no coin alert may be shown.
        assertFalse(ShadowDialog.getShownDialogs().any { it is GetCoinSuccessAlert })
    }
}
