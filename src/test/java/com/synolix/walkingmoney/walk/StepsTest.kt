package com.synolix.walkingmoney.walk

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.time.Duration
import java.util.TimeZone

/** Catches what WalkManager posts. */
class StepsCatcher {
    /**
     * Steps from each event, in arrival order.
     */
    val steps = ArrayList<Int>()
    @Subscribe fun onSteps(event: StepsRefreshedEvent) { steps.add(event.steps) }
}

@RunWith(RobolectricTestRunner::class)
class StepsTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private val sensors = shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
    /**
     * TYPE_STEP_COUNTER reports a running total, so today's steps are differences between
     * readings.
     */
    private val stepCounter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)

    /** The phone has a step counter; WalkManager picks it up on its next refresh. */
    private fun withStepCounter() {
        sensors.addSensor(stepCounter)
        // Moves the main looper past a minute so that WalkManager's refresh runs and finds the
        // sensor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
    }

    private fun counter(total: Float) {
        sensors.sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(stepCounter).setValues(floatArrayOf(total)).build()
        )
        // Runs the posted main-looper work, including event delivery, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun stepCounterEventsRaiseTodaysStepsAcrossADayChange() {
        // The local day moves on by switching the phone from UTC-12 to UTC+14 (26 hours ahead).
        val zone = TimeZone.getDefault()
        // The later switch to UTC+14 is 26 hours ahead, so the local date always changes, whenever
        // the test runs.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-12:00"))
        try {
            withStepCounter()
            val catcher = StepsCatcher()
            EventBus.getDefault().register(catcher)

            // The first reading is only the baseline, so today is 0 and the catcher receives 0.
            counter(5000f)
            counter(5300f)
            // 5300 - 5000 = 300.
            assertEquals(300, WalkManager.getTodaySteps())
            val firstDay = WalkManager.allSteps.keys.single()

            TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"))
            // Only the 120 steps counted since the last reading (5420 - 5300) go to the new day.
            // The earlier 300 stay with the first day.
            counter(5420f)

            assertEquals(120, WalkManager.todaySteps)
            assertEquals(300, WalkManager.getAllSteps()[firstDay])
            assertEquals(2, WalkManager.allSteps.size)
            // The three posts are the baseline 0, then 300, then 120 for the new day.
            assertEquals(listOf(0, 300, 120), catcher.steps)
        } finally {
            // The default time zone is JVM-wide, so it must be restored for later tests.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun theOngoingNotificationShowsTodaysSteps() {
        withStepCounter()
        counter(800f)
        // 1234 - 800 = 434.
        counter(1234f)

        val nm = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // 1000 is the id the ongoing step notification is posted under.
        val n: Notification = nm.getNotification(1000)
        // contentView is a RemoteViews; applying it builds real views whose text can be read.
        val shown = n.contentView.apply(app, FrameLayout(app))
        assertEquals("434", shown.findViewById<TextView>(R.id.stepTextView).text.toString())
        assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags and Notification.FLAG_ONGOING_EVENT)
    }
}
