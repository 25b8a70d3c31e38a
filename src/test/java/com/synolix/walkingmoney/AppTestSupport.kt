package com.synolix.walkingmoney

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.express.WPExpressAdPool
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.splash.WPSplashAdManager
import com.synolix.walkingmoney.server.StandInServer
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in backend, started once per test JVM; the app reads its address from "walkingmoney.server". */
object Backend {
    /**
     * Lazy, so the server starts when a test first touches Backend, and the property is set in the
     * same step, before any app code can read it.
     */
    val server: StandInServer by lazy {
        StandInServer.start().also { System.setProperty("walkingmoney.server", it.url) }
    }
}

/**
 * Base of the tests that boot the app: the backend is up before anything asks it, and the default
 * EventBus is dropped after each test (the app's singletons register on it once per Application).
 */
abstract class AppTest {
    val server: StandInServer = Backend.server

    @Before
    fun pointTheAppAtTheBackend() {
        // one JVM may hold several Robolectric sandboxes, each with its own backend
        System.setProperty("walkingmoney.server", server.url)
    }

    @After
    fun dropEventBus() {
        // Clearing the static defaultInstance makes the next EventBus.getDefault() build a new
        // bus, so subscribers from an earlier test's Application get none of this test's events.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
    }

    /** The ad managers are singletons too: ads cached or awaited for an earlier test's activities go. */
    @After
    fun dropCachedAds() {
        // Null fields are skipped; map fields are emptied.
        for (manager in listOf(WPSplashAdManager, WPExpressAdManager, WPRewardVideoAdManager, WPFullScreenVideoAdManager)) {
            for (field in manager.javaClass.declaredFields) {
                field.isAccessible = true
                val value = field.get(manager) ?: continue
                (value as? MutableMap<*, *>)?.clear()
                // Any field value whose class has an "adsMap" field has that list emptied too.
                value.javaClass.declaredFields.firstOrNull { it.name == "adsMap" }?.let {
                    it.isAccessible = true
                    (it.get(value) as MutableList<*>).clear()
                }
            }
        }
    }
}

/** Runs the main looper (network replies arrive on it) until [done] holds; fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 20000, what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idle before each check so replies already posted to the main looper are handled first.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // The deadline is checked after done(), so a condition that holds on the last pass still
        // passes.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // Leaves time for background network threads to post their replies.
        Thread.sleep(20)
    }
}

/** The next activity the app asked the system to start, or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** Starts what [intent] names the way the system would, and returns the resumed activity. */
fun <T : Activity> launch(intent: Intent): T {
    // The cast is unchecked: if T differs from the intent's component, the ClassCastException
    // shows up at the caller.
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Follows the app's own activity starts until one of [target] shows, and returns it. */
fun <T : Activity> followTo(target: Class<T>, timeoutMs: Long = 10000): T {
    // Each nextStarted() call takes one intent off the queue, so starts of other activities are
    // dropped, never launched.
    var found: T? = null
    waitUntil(timeoutMs, "start of ${target.simpleName}") {
        val next = nextStarted()
        if (next != null && next.component?.className == target.name) found = launch(next)
        found != null
    }
    return found!!
}

/** Visible texts under [view], in order. */
fun visibleTexts(view: View): List<String> {
    val out = ArrayList<String>()
    fun walk(v: View) {
        // A hidden or GONE view is skipped together with all its children.
        if (v.visibility != View.VISIBLE) return
        // Blank texts are left out.
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(view)
    return out
}

/** A feed ad that records whether the app showed and destroyed it. */
class RecordingExpressAd : WPExpressAd("recording", "test", System.currentTimeMillis()) {
    var shown = false
    var destroyed = false
    override fun show(container: ViewGroup, listener: WPExpressAdListener, activity: Activity?) { shown = true }
    override fun destroy() { destroyed = true }
}

/** Makes [ad] the only one in the feed-ad pool, so the app's next WPExpressAdManager.loadAd gets it. */
fun poolExpressAd(ad: WPExpressAd) {
    // adPool is private, so it is reached through reflection.
    val pool = WPExpressAdManager.javaClass.getDeclaredField("adPool").apply { isAccessible = true }.get(WPExpressAdManager) as WPExpressAdPool
    // popAd() returns null once the pool is empty.
    while (pool.popAd() != null) continue
    pool.addAd(ad)
}
