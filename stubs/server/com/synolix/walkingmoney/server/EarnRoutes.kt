// Stand-in backend: the earn tab's daily sign grid (dailychecklist).
package com.synolix.walkingmoney.server

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TreeSet

/** "yyyy-MM-dd" of today plus [offset] days. */
internal fun earnDay(offset: Int = 0): String {
    val cal = Calendar.getInstance()
    cal.add(Calendar.DAY_OF_MONTH, offset)
    return SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(cal.time)
}

object EarnRoutes {

    /** Coins of days 1–7 of a check-in week. */
    @Volatile var weekCoins: List<Int> = listOf(10, 20, 30, 50, 80, 100, 200)

    /** Days ("yyyy-MM-dd") each user (by id) has checked in on. */
    private val checkedDays = HashMap<Int, TreeSet<String>>()

    fun checkedDays(user: User): TreeSet<String> = checkedDays.getOrPut(user.id) { TreeSet() }

    fun install(server: StandInServer) {
        // 获取签到数据: days checked in so far this week (the check-in endpoint records them in
        // checkedDays) and each day's coins.
        server.route("GET", "/app/makemoneydailycheck/dailychecklist") { call ->
            Reply.ok(mapOf(
                "checkdays" to checkdays(checkedDays(call.requireUser())),
                "configlist" to weekCoins.mapIndexed { i, coins -> mapOf("checkday" to "${i + 1}", "coins" to coins) }
            ))
        }
    }

    /**
     * Consecutive days ending today (or yesterday while today is still open), within the 7-day
     * week: the 8th day in a row starts a new week at 1.
     */
    private fun checkdays(days: Set<String>): Int {
        val checkedToday = days.contains(earnDay())
        var offset = if (checkedToday) 0 else -1
        var run = 0
        while (days.contains(earnDay(offset))) {
            run++
            offset--
        }
        return if (run == 0) 0 else if (checkedToday) (run - 1) % 7 + 1 else run % 7
    }
}
