package com.synolix.walkingmoney.walk

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.Looper

import com.synolix.walkingmoney.Constants
import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 计步：读取系统计步传感器（开机以来的累计步数），按本地日期记录每天的步数。
 *
 * 当天步数 = 累计步数 - 当天基准。基准不单独保存：每次回调把与上一次累计值的差加到当天，
 * 跨过零点后第一次回调开始记到新的一天；累计值变小（重启后清零）时，这次的累计值本身就是重启后的步数。
 * 数据放在多进程 MMKV 里，任何进程不调用 init 也能读到今天的步数。
 * 前台刷新快（传感器 UI 频率，3 秒刷新一次），后台慢（传感器批量上报，1 分钟刷新一次），
 * 每次刷新发出 StepsRefreshedEvent。
 */
object WalkManager {
    // 每天的步数，JSON {"yyyy-MM-dd": steps}
    private const val MMKV_INTER_PROCESS_DAILY_STEPS = "MMKV_INTER_PROCESS_DAILY_STEPS"
    // 上一次收到的传感器累计步数，-1 表示还没收到过
    private const val MMKV_INTER_PROCESS_LAST_STEP_COUNTER = "MMKV_INTER_PROCESS_LAST_STEP_COUNTER"

    /**
     * The foreground period is 3 s and the background period is 60 s. The batch latency below is
     * in microseconds: 60,000,000 µs = 60 s, matching the background refresh.
     */
    private const val FOREGROUND_REFRESH_PERIOD = 3_000L
    private const val BACKGROUND_REFRESH_PERIOD = 60_000L
    private const val BACKGROUND_MAX_REPORT_LATENCY_US = 60_000_000

    private var sensorManager: SensorManager? = null
    private var registered = false
    private var foreground = false
    private var handler: Handler? = null

    /**
     * This is one self-rescheduling chain. init and changeRefreshMode remove it before posting, so
     * it never runs twice over.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() {
            // 传感器注册失败时在每次刷新时重试
            if (!registered) {
                registerSensor()
            }
            postRefreshed()
            handler?.postDelayed(this, if (foreground) FOREGROUND_REFRESH_PERIOD else BACKGROUND_REFRESH_PERIOD)
        }
    }

    private val sensorListener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            // Events without a sensor are still counted.
            if (event.sensor != null && event.sensor.type != Sensor.TYPE_STEP_COUNTER) {
                return
            }
            // values[0] is the cumulative count since boot, as a float.
            onStepCounter(event.values[0].toLong())
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    fun init(context: Context) {
        // Undoes a previous init, so calling it again leaves one listener and one refresh chain.
        handler?.removeCallbacks(refreshRunnable)
        sensorManager?.unregisterListener(sensorListener)
        registered = false
        // init always starts in background mode, and the first refresh comes after 60 s.
        foreground = false
        sensorManager = context.applicationContext.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        handler = Handler(Looper.getMainLooper())
        registerSensor()
        handler?.postDelayed(refreshRunnable, BACKGROUND_REFRESH_PERIOD)
    }

    fun changeToForegroundRefreshMode() {
        changeRefreshMode(true)
    }

    fun changeToBackgroundRefreshMode() {
        changeRefreshMode(false)
    }

    fun getTodaySteps(): Int {
        return loadDailySteps()[dayOf(System.currentTimeMillis())] ?: 0
    }

    /**
     * Keeps Java's getTodaySteps() bound to the function; the getter would otherwise clash with
     * it.
     */
    @get:JvmName("todayStepsValue")
    val todaySteps: Int
        get() = getTodaySteps()

    /**
     * 所有记录过的日期（"yyyy-MM-dd"）到当天步数
     */
    fun getAllSteps(): Map<String, Int> {
        return loadDailySteps()
    }

    /**
     * Same JVM name reason as todaySteps, for getAllSteps().
     */
    @get:JvmName("allStepsValue")
    val allSteps: Map<String, Int>
        get() = getAllSteps()

    private fun changeRefreshMode(foreground: Boolean) {
        this.foreground = foreground
        // Before init only the flag changes, and init sets it back to background.
        if (handler == null) {
            return
        }
        // Rate and batch latency are fixed at registration, so switching mode means registering
        // again.
        sensorManager?.unregisterListener(sensorListener)
        registered = false
        registerSensor()
        handler?.removeCallbacks(refreshRunnable)
        // Refreshes at once in the new mode.
        handler?.post(refreshRunnable)
    }

    private fun registerSensor() {
        val manager = sensorManager ?: return
        // With no step counter, registered stays false and every refresh tries again.
        val sensor = manager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) ?: return
        registered = if (foreground) {
            manager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_UI)
        } else {
            manager.registerListener(
                sensorListener,
                sensor,
                SensorManager.SENSOR_DELAY_NORMAL,
                BACKGROUND_MAX_REPORT_LATENCY_US
            )
        }
    }

    private fun onStepCounter(counter: Long) {
        val kv = interProcessKV()
        // Example: last 10,000, now 10,250, so 250 is added to today. After a reboot with last
        // 10,000 and now 80, 80 is added. Steps between the last event before the reboot and the
        // reboot itself are lost.
        val lastCounter = kv.decodeLong(MMKV_INTER_PROCESS_LAST_STEP_COUNTER, -1L)
        val newSteps = when {
            // 第一次收到：以当前累计值为基准，之前的步数不计
            lastCounter < 0 -> 0L
            // 累计值变小：手机重启过，计步器从 0 重新开始
            counter < lastCounter -> counter
            else -> counter - lastCounter
        }
        val dailySteps = loadDailySteps().toMutableMap()
        val today = dayOf(System.currentTimeMillis())
        // All steps since the previous event go to the day of this event. If the last event was
        // 23:50 and the next is 00:05, the whole difference counts for the new day.
        dailySteps[today] = (dailySteps[today] ?: 0) + newSteps.toInt()
        saveDailySteps(dailySteps)
        // Saved after the daily total on every event, including the first one, which only sets the
        // base.
        kv.encode(MMKV_INTER_PROCESS_LAST_STEP_COUNTER, counter)
        postRefreshed()
    }

    private fun postRefreshed() {
        EventBus.getDefault().post(StepsRefreshedEvent(getTodaySteps(), System.currentTimeMillis()))
    }

    /**
     * 时间所在的本地日期，"yyyy-MM-dd"
     */
    private fun dayOf(timeMillis: Long): String {
        // A new formatter per call, since SimpleDateFormat is not thread-safe. The day boundary
        // follows the device's default time zone.
        return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(timeMillis))
    }

    private fun loadDailySteps(): Map<String, Int> {
        // No record yet means no days at all, and getTodaySteps then gives 0.
        val json = interProcessKV().decodeString(MMKV_INTER_PROCESS_DAILY_STEPS, null) ?: return emptyMap()
        val jsonObject = JSONObject(json)
        // Nothing in this object removes old days, so the map grows by one key per day.
        val result = LinkedHashMap<String, Int>()
        for (key in jsonObject.keys()) {
            result[key] = jsonObject.getInt(key)
        }
        return result
    }

    private fun saveDailySteps(dailySteps: Map<String, Int>) {
        // The whole map is rewritten on every sensor event.
        interProcessKV().encode(MMKV_INTER_PROCESS_DAILY_STEPS, JSONObject(dailySteps).toString())
    }

    private fun interProcessKV(): MMKV {
        // Multi-process mode lets other processes read what this one writes.
        return MMKV.mmkvWithID(Constants.MMKV_FILE_NAME_INTER_PROCESS_KV, MMKV.MULTI_PROCESS_MODE)
    }
}
