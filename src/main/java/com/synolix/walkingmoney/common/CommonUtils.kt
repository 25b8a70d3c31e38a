/*
 * Gathers stateless helpers used across the app: screen size and dp/px conversion read the display
 * metrics of WPApplication.context, step counts become distance, time and calories, and there are
 * date, drawable tint, string and signature helpers. The only stored state touched is MMKV's
 * default instance, written by clearViewRewardVideoData, and the DEBUG flag, which DebugLog reads
 * to gate logging. getTimeByStep builds on getDistanceByStep and checkSignature builds on
 * getString; the other methods stand alone.
 */
package com.synolix.walkingmoney.common

import android.app.ActivityManager
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.os.Process
import android.util.TypedValue
import androidx.core.graphics.drawable.DrawableCompat
import com.synolix.walkingmoney.WPApplication
import com.tencent.mmkv.MMKV
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

/**
 * 公共方法
 */
object CommonUtils {
    /**
     * Constant false; DebugLog ORs it with Logger.isReleaseEnable(), so as written only that call
     * decides whether logs are printed.
     */
    val DEBUG = false

    /**
     * 获取当前进程名
     */
    fun getCurrentProcessName(context: Context): String? {
        // Matches this process's pid against the running app processes; returns null when the list
        // is null or no entry has that pid.
        val pid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val processes = manager.runningAppProcesses
        if (processes != null) {
            for (process in processes) {
                if (process.pid == pid) {
                    return process.processName
                }
            }
        }
        return null
    }

    /**
     * 判断是否为手机号码
     */
    fun isChinaPhoneNumber(number: String): Boolean {
        // Eleven digits in all: a 1, then 3 to 9, then nine more digits, so 13812345678 matches
        // while 12812345678 or any 10-digit string does not.
        val pattern = "^[1][3-9][0-9]{9}$"
        return Pattern.matches(pattern, number)
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(): Int {
        val resources = WPApplication.context.resources
        val displayMetrics = resources.displayMetrics
        return displayMetrics.widthPixels
    }

    /**
     * 获取屏幕高度
     */
    fun getScreenHeight(): Int {
        val resources = WPApplication.context.resources
        val displayMetrics = resources.displayMetrics
        return displayMetrics.heightPixels
    }

    /**
     * JvmName is needed because these property getters would otherwise compile to
     * getScreenWidth()/getScreenHeight() and clash with the functions above; each read queries the
     * display metrics again.
     */
    @get:JvmName("screenWidthValue") val screenWidth: Int get() = getScreenWidth()
    @get:JvmName("screenHeightValue") val screenHeight: Int get() = getScreenHeight()

    /**
     *  dp转成px
     */
    fun dp2px(dp: Float): Float {
        val resources = WPApplication.context.resources
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                resources.displayMetrics
        )
    }

    /**
     *  px转成dp
     */
    fun px2dp(px: Float): Float {
        val resources = WPApplication.context.resources
        // Example: 100 px at density 3.0 gives 33.33 + 0.5 = 33.83, truncated to 33.
        val scale = resources.displayMetrics.density
        // Rounded to the nearest whole dp.
        return (px / scale + 0.5f).toInt().toFloat()
    }

    /**
     * 字符串转成date
     */
    fun stringToDate(strTime: String, formatType: String): Date {
        // Parsing uses Locale.CHINA and throws ParseException when the start of strTime does not
        // fit formatType.
        val formatter = SimpleDateFormat(formatType, Locale.CHINA)
        return formatter.parse(strTime)
    }

    /**
     * 获取图片着色驱动
     */
    fun tintDrawable(drawable: Drawable, colors: ColorStateList): Drawable {
        // The tint is set on the wrapped drawable, so callers should use the returned object
        // rather than the one they passed in.
        val wrappedDrawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTintList(wrappedDrawable, colors)
        return wrappedDrawable
    }

    /**
     * 安装时间
     */
    fun getInstalledTime(): Long{
       // Returns the first-install time in epoch milliseconds from the app's own package info.
       return WPApplication.context.packageManager.getPackageInfo(WPApplication.context.packageName, 0).firstInstallTime
    }

    /**
     * 根据步数获取时间
     */
    fun getTimeByStep(steps: Int): TimeByStep{
        // The result of getDistanceByStep times 1000 is taken as seconds: 6000 steps give 3.6, so
        // 3600 seconds and TimeByStep(1, 0, 0); minutes and seconds come from the remainders mod
        // 60.
        val seconds = getDistanceByStep(steps) * 1000
        return TimeByStep((seconds / 3600).toInt(), (seconds / 60 % 60).toInt(), (seconds % 60).toInt())
    }

    /**
     * 根据步数获取卡路里
     */
    fun getCalorieByStep(steps: Int): Float{
        // Example: 1000 steps give 1000 × 0.6 × 60 × 1.036 / 1000 = 37.296.
        return steps * 0.6f * 60f * 1.036f / 1000
    }

    /**
     * 根据步数获取距离
     */
    fun getDistanceByStep(steps: Int): Float{
        // Uses 0.6 per step divided by 1000, so 1000 steps give 0.6.
        return steps * 0.60f / 1000
    }

    /**
     * 随机10位的字母
     */
    fun randomCapital(): String{
        val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        val letterChars = letters.toCharArray()
        var result = ""
        // Runs ten times; Math.random() is in [0, 1), so the index is 0 to 25 and every pick is an
        // uppercase letter.
        for (n in 0..9){
            result += letterChars[(Math.random() * letters.length).toInt()]
        }
        return result
    }

    fun getString(bytes: ByteArray): String{
        val buffer = StringBuffer()
        for (byte in bytes){
            // Each byte is appended as its signed decimal value with no separator, so bytes -1 and
            // 16 give "-116".
            buffer.append(byte)
        }
        return buffer.toString()
    }

    /**
     * @param nonce     随机数
     * @param timestamp 时间戳
     * @param token     token
     * @return          SHA-1摘要各字节拼接成的字符串
     */
    fun checkSignature(nonce: String, timestamp: String, token: String): String? {
        val array = arrayOf(nonce, timestamp, token)
        // Sorting first makes the result independent of argument order: the three strings are
        // joined in lexicographic order before hashing.
        Arrays.sort(array);
        val stringBuilder = StringBuilder()
        for (str in array) {
            stringBuilder.append(str)
        }

        var arrBytes: ByteArray? = null
        try {
            // toByteArray encodes as UTF-8, and the digest is turned into text by getString, not
            // as hex.
            arrBytes = MessageDigest.getInstance("SHA-1").digest(stringBuilder.toString().toByteArray())           // 使用“SHA-1”加密
            return getString(arrBytes)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        // Reached only when SHA-1 is unavailable.
        return null
    }

    /**
     * Unicode转中文
     \u0041 -> A
     */
    fun decode(unicodeStr: String?): String? {
        if (unicodeStr == null) {
            return null
        }
        val retBuf = StringBuffer()
        val maxLoop = unicodeStr.length
        var i = 0
        while (i < maxLoop) {
            if (unicodeStr[i] == '\\') {
                if (i < maxLoop - 5 && (unicodeStr[i + 1] == 'u' || unicodeStr[i + 1] == 'U')) try {
                    retBuf.append(unicodeStr.substring(i + 2, i + 6).toInt(16).toChar())
                    i += 5
                } catch (e: NumberFormatException) {
                    // When the four characters are not hex, only the backslash is kept here; the
                    // following characters are copied one by one on later passes.
                    retBuf.append(unicodeStr[i])
                } else retBuf.append(unicodeStr[i])
            } else {
                retBuf.append(unicodeStr[i])
            }
            i++
        }
        return retBuf.toString()
    }

    /**
     * 判断是否是同一天
     */
    fun isSameDay(timeInMillis1: Long, timeInMillis2: Long): Boolean {
        val cal1 = Calendar.getInstance()
        val cal2 = Calendar.getInstance()
        cal1.timeInMillis = timeInMillis1
        cal2.timeInMillis = timeInMillis2
        // Both calendars use the default time zone, so whether two instants share a day depends on
        // that zone.
        return (cal1[Calendar.YEAR] == cal2[Calendar.YEAR] && cal1[Calendar.MONTH] == cal2[Calendar.MONTH]
                && cal1[Calendar.DAY_OF_MONTH] == cal2[Calendar.DAY_OF_MONTH])
    }

    /**
     * 获取下一个整点
     */
    fun getNextHourTimeMillis(): Long{
        val calendar = Calendar.getInstance()
        // Hour 24 rolls over into the next day because Calendar is lenient by default.
        calendar.set(Calendar.HOUR_OF_DAY, calendar[Calendar.HOUR_OF_DAY] + 1)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        // Returns a delay, not a timestamp: at 10:45:30 it returns 870000 ms.
        return calendar.timeInMillis - System.currentTimeMillis()
    }

    /**
     * 清空保存的数据
     */
    fun clearViewRewardVideoData() {
        MMKV.defaultMMKV().putLong("MMKV_LAST_REWARDVIDEO_TIME", System.currentTimeMillis()) //记录最后一次观看激励视频时间
        MMKV.defaultMMKV().putInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0) //激励视频观看次数清零
    }

    /**
     * For non-negative steps, min and second are 0 to 59 while hour has no upper cap.
     */
    data class TimeByStep(val hour: Int, val min: Int, val second: Int);
}
