/*
 * Formats epoch milliseconds into display strings and checks whether a time falls on today. Each
 * method builds its own SimpleDateFormat, so no formatter is shared between calls, and every
 * pattern is applied in the device's default time zone. The fixed patterns show month and day,
 * optionally with hour and minute, and only getShareDate includes the year.
 */
package com.synolix.walkingmoney.common

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    //默认日期格式
    private const val DEFAULT_DATE_PATTERN = "MM月dd日"

    private const val HOUR_MINUTES_DATE_PATTERN = "HH:mm"

    //报名默认日期格式
    private const val COMPETITION_APPLY_DATE_PATTERN = "MM月dd日(HH:mm)"
    

    /**
     * 判断是否今天
     */
    fun isToday(time: Long): Boolean {
        val date = Date(time)
        val nowTime = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // Comparing yyyy-MM-dd strings checks the calendar day, not a 24-hour window: 23:59 and
        // 00:01 of the next day count as different days.
        return sdf.format(date) == sdf.format(nowTime)
    }


    fun transForDate(ms: Long): String {
        val date = Date(ms)
        val sdf = SimpleDateFormat(DEFAULT_DATE_PATTERN)
        return sdf.format(date)
    }

    /**
     * Output is month and day followed by the 24-hour time in parentheses.
     */
    fun transForCompetitionDate(ms: Long): String {
        val date = Date(ms)
        val sdf = SimpleDateFormat(COMPETITION_APPLY_DATE_PATTERN)
        return sdf.format(date)
    }

    fun getQueryDate(): String {
        val date = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat(DEFAULT_DATE_PATTERN)
        return sdf.format(date)
    }

    fun getShareDate(): String {
        val date = Date(System.currentTimeMillis())
        val sdf = SimpleDateFormat("yyyy年MM月dd日")
        return sdf.format(date)
    }


    /**
     * An invalid pattern throws IllegalArgumentException.
     */
    fun getFormatDateTime(ms: Long, pattern: String): String {
        val date = Date(ms)
        val format = SimpleDateFormat(pattern)
        return format.format(date)
    }

    fun getHourMinuteDate(ms: Long): String {
        val date = Date(ms)
        val format = SimpleDateFormat(HOUR_MINUTES_DATE_PATTERN)
        return format.format(date)
    }

}
