package com.priroto.keepalive

import android.content.Intent
import android.os.Looper
import com.priroto.keepalive.daemon.DaemonService
import com.priroto.keepalive.onepixel.OnePixelActivity
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.nextStarted
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class KeepAliveTest : AppTest() {

    @Test
    fun screenOffStartsTheOnePixelPageAndScreenOnClosesIt() {
        val app = RuntimeEnvironment.getApplication()
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        // Runs the queued broadcast delivery, so the receiver has started the page before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        val started = nextStarted()!!
        assertEquals(OnePixelActivity::class.java.name, started.component!!.className)
        val pixel = launch<OnePixelActivity>(started)
        // The page's window is 1 pixel wide.
        assertEquals(1, pixel.window.attributes.width)

        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        shadowOf(Looper.getMainLooper()).idle()
        // Screen on must finish the same page that screen off started.
        assertTrue(pixel.isFinishing)
    }

    @Test
    fun theDaemonRunsInTheForegroundAndTakesAStickyRestart() {
        val daemon = Robolectric.buildService(DaemonService::class.java).create()
        // Creating the service must already put it in the foreground with NOTICE_ID. The
        // startCommand below, with no intent, must not throw.
        assertEquals(DaemonService.NOTICE_ID, shadowOf(daemon.get()).lastForegroundNotificationId)

        // restarted by the system after a kill: no intent
        daemon.startCommand(0, 1)
    }
}
