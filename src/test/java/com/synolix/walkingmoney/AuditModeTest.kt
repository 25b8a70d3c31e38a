package com.synolix.walkingmoney

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.charts.LineChart
import com.synolix.walkingmoney.ad.WPAdConfig
import com.synolix.walkingmoney.modules.home.BodybuildActivity
import com.synolix.walkingmoney.modules.home.view.WalkProgressView
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity
import com.synolix.walkingmoney.modules.walkrecord.WalkRecordFragment
import com.synolix.walkingmoney.walk.WalkManager
import com.tencent.mmkv.MMKV
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AuditModeTest : AppTest() {

    private lateinit var audit: MainAuditActivity

    @Before
    fun openAuditScreen() {
        // Set before the activity is built, so no policy alert comes up over the audit screen.
        MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
        // the splash turns ads off before it opens the audit screen
        WPAdConfig.setAdEnable(false)
        audit = Robolectric.buildActivity(MainAuditActivity::class.java).setup().get()
    }

    private fun <T : View> view(id: Int): T = audit.findViewById(id)

    private fun tab(tabId: Int) {
        audit.findViewById<View>(tabId).performClick()
        // Runs the fragment switch the click posted before the caller looks at the tab.
        shadowOf(audit.mainLooper).idle()
    }

    private fun recyclerRow(list: RecyclerView, position: Int): View {
        // RecyclerView binds rows only after measure and layout. With 1080 px exact width and up
        // to 4000 px height, the rows asked for here get bound. An unbound position returns null
        // and the !! throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, list.measuredWidth, list.measuredHeight)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun stepCounterEventsMoveTheHomeStepsAndProgress() {
        val sensorManager = RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        // The sensor is added before WalkManager changes mode, so the listener it registers is one
        // that sendSensorEventToListeners reaches.
        shadowOf(sensorManager).addSensor(sensor)
        WalkManager.changeToForegroundRefreshMode()
        val before = WalkManager.getTodaySteps()

        // Step-counter values are cumulative. The readings 1000 then 6000 must add 6000 − 1000 =
        // 5000 steps, so the first one works only as a baseline.
        for (counter in floatArrayOf(1000f, 6000f)) {
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(counter)).setTimestamp(1).build())
        }
        shadowOf(audit.mainLooper).idle()

        val steps = before + 5000
        assertEquals("${steps}步", view<TextView>(R.id.recordTitle).text.toString())
        // Progress is steps over a 20000 goal: starting from 0, 5000 steps gives 0.25.
        assertEquals(steps / 20000f, view<WalkProgressView>(R.id.walk_progressView).progress, 0.0001f)
    }

    @Test
    fun anExerciseRowOpensItsDetailWithItsTitle() {
        // The row at adapter position 1 must open BodybuildActivity with this title.
        recyclerRow(view(R.id.recyclerView), 1).performClick()

        val detail = launch<BodybuildActivity>(nextStarted()!!)
        assertEquals("激活身体", detail.findViewById<TextView>(R.id.tvTitle).text.toString())
    }

    @Test
    fun rankTabShowsBadgesForTheTopThreeAndNumbersBelow() {
        tab(R.id.rlTabTwo)
        // Found by simple name, so a rename of RankFragment breaks this lookup.
        val list = audit.supportFragmentManager.fragments.first { it.javaClass.simpleName == "RankFragment" }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)

        // Positions 0 to 2 show a badge image and hide the number.
        val third = recyclerRow(list, 2)
        assertEquals(View.VISIBLE, third.findViewById<View>(R.id.userCountImg).visibility)
        assertEquals(View.GONE, third.findViewById<View>(R.id.userCountTv).visibility)
        val fourth = recyclerRow(list, 3)
        // From position 3 on, the image is INVISIBLE and the text is position + 1.
        assertEquals(View.INVISIBLE, fourth.findViewById<View>(R.id.userCountImg).visibility)
        assertEquals("4", fourth.findViewById<TextView>(R.id.userCountTv).text.toString())
    }

    @Test
    fun theRankListKeepsElevenRowsWhenItsViewIsRecreated() {
        tab(R.id.rlTabTwo)
        val rank = audit.supportFragmentManager.fragments.first { it.javaClass.simpleName == "RankFragment" }
        // Detach and attach recreate the fragment's view but keep the fragment. The list must stay
        // at 11 rows and not gain a second copy of its data.
        audit.supportFragmentManager.beginTransaction().detach(rank).commitNow()
        audit.supportFragmentManager.beginTransaction().attach(rank).commitNow()

        assertEquals(11, rank.requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
    }

    @Test
    fun aWalkRecordPageMarkedVisibleBeforeItHasAViewWaitsForItsResume() {
        // There is no assertion: the test passes if setting the hint before the fragment has a
        // view does not throw.
        WalkRecordFragment().userVisibleHint = true
    }

    @Test
    fun walkRecordChartHoldsTheLastSevenDaysWithTodayLast() {
        // Dates are written as yyyy-MM-dd keys, the same shape the stored history uses.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        fun daysAgo(n: Int) = format.format(Calendar.getInstance().apply { add(Calendar.DATE, -n) }.time)
        // the app's own day history, as WalkManager keeps it: an old day, a gap and today
        MMKV.mmkvWithID(Constants.MMKV_FILE_NAME_INTER_PROCESS_KV, MMKV.MULTI_PROCESS_MODE).encode(
            "MMKV_INTER_PROCESS_DAILY_STEPS",
            JSONObject(mapOf(daysAgo(9) to 99, daysAgo(6) to 600, daysAgo(3) to 300, daysAgo(0) to 1234)).toString())

        tab(R.id.rlTabThree)

        val set = audit.findViewById<LineChart>(R.id.lineChart).data.getDataSetByIndex(0)
        val ys = (0 until set.entryCount).map { set.getEntryForIndex(it).y.toInt() }
        // The window is the 6 days before today plus today. The entry from 9 days ago falls
        // outside it, and days with no entry chart as 0.
        assertEquals(listOf(600, 0, 0, 300, 0, 0, 1234), ys)
    }

    @Test
    fun morningAndEveningEntriesOpenTheCheckInScreenInTheirMode() {
        tab(R.id.rlTabThree)

        view<View>(R.id.morningLayout).performClick()
        // Each nextStarted() takes one intent, so the two intents come back in click order.
        val morning = nextStarted()!!
        view<View>(R.id.eveningLayout).performClick()
        val evening = nextStarted()!!

        assertEquals(MorningEveningActivity::class.java.name, morning.component!!.className)
        // The default 0 tells a missing extra apart from either mode.
        assertEquals(1001, morning.getIntExtra(MorningEveningActivity.FLAG_MORNING_EVENING_FROM, 0))
        assertEquals(1002, evening.getIntExtra(MorningEveningActivity.FLAG_MORNING_EVENING_FROM, 0))
    }
}
