package com.synolix.walkingmoney

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.synolix.walkingmoney.modules.login.PolicyAlert
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start command (README "Start"): the stand-in backend, then the app from its launcher
 * activity as the system starts it, until the main screen shows; prints the screen's texts and
 * writes target/screens/<screen>.png. `-Dwalkingmoney.ads=off` turns the backend's ads off
 * (audit screen). Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class AppStart : AppTest() {

    @Test
    fun start() {
        // Ads stay on unless the property is exactly "off".
        server.config.adsEnabled = System.getProperty("walkingmoney.ads") != "off"
        val app = RuntimeEnvironment.getApplication()
        println("stand-in backend at ${server.url}, ads ${if (server.config.adsEnabled) "on" else "off"}")

        // Starts where the launcher would, from the package's launch intent.
        var next: Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val mains = setOf(MainActivity::class.java.name, MainAuditActivity::class.java.name)
        val main: Activity
        // Follows the chain of started activities until MainActivity or MainAuditActivity. Each
        // earlier screen must start another activity.
        while (true) {
            println("starting ${next.component!!.className}")
            val activity = launch<Activity>(next)
            if (next.component!!.className in mains) {
                main = activity
                break
            }
            var started: Intent? = null
            // started is set inside the lambda because waitUntil only sees a Boolean. 20000 is the
            // wait limit for each step.
            waitUntil(20000, "the next screen") { nextStarted().also { started = it } != null }
            next = started!!
        }

        // Checked right after the main screen starts.
        if (ShadowDialog.getLatestDialog() is PolicyAlert) println("first launch: the policy alert shows over the screen")
        // Let the screen's own requests (user, tasks, steps) arrive.
        val end = System.currentTimeMillis() + 3000
        // A fixed 3-second pause, since the condition depends only on the clock.
        waitUntil(what = "settling") { System.currentTimeMillis() > end }

        val root = main.window.decorView
        println("screen ${main.javaClass.simpleName}:")
        // Texts on the screen (pages of the ViewPager beside the shown one are left out).
        fun walk(v: View) {
            // getGlobalVisibleRect is false for views off screen, which drops the ViewPager's
            // neighbouring pages.
            if (v.visibility != View.VISIBLE || !v.getGlobalVisibleRect(Rect())) return
            if (v is TextView && v.text.isNotBlank()) println("  ${v.text}")
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        // The configured qualifiers give 360x640 dp at xxhdpi, i.e. 1080x1920 pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screens/${main.javaClass.simpleName}.png")
        png.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value 100 is ignored.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("written ${png.absolutePath}")
    }
}
