package com.synolix.walkingmoney.modules.scratchcard

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.ad.WPAdUtils
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.server.ScratchcardRoutes
import com.synolix.walkingmoney.server.User
import com.synolix.walkingmoney.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScratchcardTest : AppTest() {

    private lateinit var user: User

    @Before
    fun user() {
        user = server.state.createUser("scratch-device")
        UserManager.token = user.token
        UserManager.coins = 0
    }

    /** Drags a finger over the whole card, row by row. */
    private fun scratch(view: View) {
        // All events share one timestamp; only the positions matter.
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Rows 8 px apart, each swept from the left edge to the right, cover the card down to y ==
        // height.
        var y = 0f
        while (y <= view.height) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0f, y, 0))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, view.width.toFloat(), y, 0))
            y += 8f
        }
        // The finger lifts at the last y, which is past the bottom edge.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, view.width.toFloat(), y, 0))
    }

    @Test
    fun scratchingTheCardCreditsItsCoins() {
        val activity = Robolectric.buildActivity(GuaguakaActivity::class.java).setup().get()
        WPAdUtils.preloadAdInMainActivity(activity) // what MainActivity did before
        val times = activity.findViewById<TextView>(R.id.tv_times)
        val ggk = activity.findViewById<GuaGuaKaView>(R.id.ggk)
        // Scratching needs the card laid out, so its width must be above zero, and its info
        // loaded.
        waitUntil(what = "card") { times.text.isNotEmpty() && ggk.width > 0 }
        val card = ScratchcardRoutes.stateOf(user).current!!
        // A new user still has every free card.
        assertEquals("剩余${ScratchcardRoutes.freeCardsPerDay}张免费", times.text.toString())
        assertEquals("${card.coins}金币", activity.findViewById<TextView>(R.id.tv_item_coin).text.toString())

        scratch(ggk)
        waitUntil(what = "claim") { UserManager.coins == card.coins }

        assertEquals(card.coins, user.coins)
        assertEquals(1, ScratchcardRoutes.stateOf(user).used)
    }

    @Test
    fun theVideoAfterAScratchPlaysOnTheNextReturnOnly() {
        val controller = Robolectric.buildActivity(GuaguakaActivity::class.java).setup()
        val activity = controller.get()
        WPAdUtils.preloadAdInMainActivity(activity)
        val ggk = activity.findViewById<GuaGuaKaView>(R.id.ggk)
        waitUntil(what = "card") { activity.findViewById<TextView>(R.id.tv_times).text.isNotEmpty() && ggk.width > 0 }
        scratch(ggk)
        waitUntil(what = "claim") { UserManager.coins > 0 }

        // The first return after a scratch shows the loading toast; once the toasts are reset, a
        // second return must not show it again.
        controller.pause().resume()
        assertTrue(ShadowToast.showedToast("加载中，请稍等"))
        ShadowToast.reset()
        controller.pause().resume()
        assertFalse(ShadowToast.showedToast("加载中，请稍等"))
    }

    @Test
    fun afterTheLastCardTheRefusalShowsItsMessage() {
        // One card left, so this scratch brings used up to freeCardsPerDay and the next card is
        // refused.
        ScratchcardRoutes.stateOf(user).used = ScratchcardRoutes.freeCardsPerDay - 1
        val controller = Robolectric.buildActivity(GuaguakaActivity::class.java).setup()
        val activity = controller.get()
        WPAdUtils.preloadAdInMainActivity(activity)
        val times = activity.findViewById<TextView>(R.id.tv_times)
        val ggk = activity.findViewById<GuaGuaKaView>(R.id.ggk)
        waitUntil(what = "card") { times.text.isNotEmpty() && ggk.width > 0 }
        assertEquals("剩余1张免费", times.text.toString())
        scratch(ggk)
        waitUntil(what = "claim") { UserManager.coins > 0 }

        controller.pause().resume()
        val cover = activity.findViewById<FrameLayout>(R.id.fl_cover)
        // On refusal the cover is shown and the server's NO_CARD_MESSAGE is toasted; used stays at
        // the limit.
        waitUntil(what = "refusal") { cover.visibility == View.VISIBLE }
        assertEquals(ScratchcardRoutes.NO_CARD_MESSAGE, ShadowToast.getTextOfLatestToast())
        assertEquals(ScratchcardRoutes.freeCardsPerDay, ScratchcardRoutes.stateOf(user).used)
    }
}
