package com.synolix.walkingmoney

import android.os.Looper
import android.os.Process
import android.widget.TextView
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.home.alert.MUpDateDialogFragment
import com.synolix.walkingmoney.modules.login.PolicyAlert
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** First launch (policy, permissions), the update prompt and leaving the main screen. */
@RunWith(RobolectricTestRunner::class)
class MainShellTest : AppTest() {

    @Before
    fun user() {
        // A user from the backend, so the requests made at launch carry a token it knows.
        UserManager.token = server.state.createUser("shell-device").token
    }

    @After
    fun noUpdate() {
        // Server config is shared by every test in the JVM, so the update is turned off again
        // here.
        server.config.latestVersion = "1.0.0"
        server.config.versionUpdateStatus = 1
    }

    private fun agreed() = MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)

    @Test
    fun agreeingThePolicyStoresItAndPermissionsAreAskedOnce() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The agreement flag is unset, so setup() shows the policy alert.
        val alert = ShadowDialog.getLatestDialog() as PolicyAlert
        val asked = shadowOf(main).lastRequestedPermission
        // Permissions are requested in the same launch, before the user agrees, with request code
        // 1000.
        assertEquals(1000, asked.requestCode)

        alert.findViewById<TextView>(R.id.agreeButton).performClick()
        // A pause and resume after agreeing must not request again; assertSame shows the last
        // request is still the first one.
        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(alert.isShowing)
        assertTrue(MMKV.defaultMMKV().getBoolean("MMKV_HAS_AGREED_POLICY", false))
        assertSame(asked, shadowOf(main).lastRequestedPermission)
        // Next start: no policy alert and no new request.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The last PolicyAlert ever shown is still the first launch's alert, so the second launch
        // showed none.
        assertSame(alert, ShadowDialog.getShownDialogs().last { it is PolicyAlert })
        assertEquals(null, shadowOf(again).lastRequestedPermission)
    }

    @Test
    fun aForcedUpdateCannotBeWavedAway() {
        agreed()
        server.config.latestVersion = "1.1.0"
        // Status 2 marks the update as forced.
        server.config.versionUpdateStatus = 2
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil(what = "update dialog") { ShadowDialog.getLatestDialog() is MUpDateDialogFragment }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("请先完成升级，否则可能无法正常使用", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.findViewById<TextView>(R.id.tv_update_dialog_message).text.contains("优化步数统计"))

        dialog.findViewById<TextView>(R.id.bt_update_dialog_cancel).performClick()

        // Cancelling a forced update finishes the activity and kills the process.
        assertTrue(main.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backTwiceWithinThreeSecondsExits() {
        agreed()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // 3100 ms passes the 3 s window, so the next press counts as a first press again and must
        // not exit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100))
        main.onBackPressed()
        assertFalse(main.isFinishing)

        // A second press inside the window exits.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
