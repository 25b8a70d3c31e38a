// Stand-in backend: morning/evening check-in (早起/早睡打卡): windows, check-ins and make-ups, weekly boxes.
package com.synolix.walkingmoney.server

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.ZonedDateTime
import java.time.temporal.TemporalAdjusters
import java.util.TreeMap

object MorningEveningRoutes {
    /** Types as the app sends them (MorningEveningStatusManager). */
    const val MORNING = 1
    const val EVENING = 2

    /** Check-in window by type: begin and end, minutes of the local day. */
    val windows = mapOf(MORNING to (5 * 60 to 9 * 60), EVENING to (20 * 60 to 23 * 60))

    /** Make-up check-ins (after the window, same day) allowed per type and week. */
    const val RECHECKS_PER_WEEK = 2

    /** A weekly box: opens once this week's check-in days reach [days]. Ids are unique over both types. */
    class Box(val id: Int, val type: Int, val days: Int, val coins: Int)

    val boxes = listOf(
        Box(1, MORNING, 2, 30), Box(2, MORNING, 4, 60), Box(3, MORNING, 7, 100),
        Box(4, EVENING, 2, 30), Box(5, EVENING, 4, 60), Box(6, EVENING, 7, 100)
    )

    class Record {
        /** type → days checked in (true when made up after the window). */
        val checks = HashMap<Int, TreeMap<LocalDate, Boolean>>()
        /** "boxid@monday" → whether its double was taken. */
        val opened = HashMap<String, Boolean>()

        fun days(type: Int): TreeMap<LocalDate, Boolean> = checks.getOrPut(type) { TreeMap() }
    }

    private val records = HashMap<User, Record>()

    fun record(user: User): Record = records.getOrPut(user) { Record() }

    private fun monday(day: LocalDate): LocalDate = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))

    /** This week's check-in days of [type] up to [today]. */
    private fun weekDays(record: Record, type: Int, today: LocalDate) =
        record.days(type).subMap(monday(today), true, today, true)

    /** 0 before the window, 1 in it, 2 after it with make-ups left, 3 checked in today, 4 make-ups used up. */
    fun buttonStatus(record: Record, type: Int, now: ZonedDateTime): Int {
        val today = now.toLocalDate()
        val (begin, end) = windows.getValue(type)
        val minute = now.hour * 60 + now.minute
        return when {
            record.days(type).containsKey(today) -> 3
            minute < begin -> 0
            minute < end -> 1
            weekDays(record, type, today).values.count { it } < RECHECKS_PER_WEEK -> 2
            else -> 4
        }
    }

    private fun typeOf(call: Call): Int = call.intParam("type").takeIf { it in windows } ?: throw Refusal(400, "参数错误type")

    private fun epochSecond(now: ZonedDateTime, minute: Int): Long =
        now.toLocalDate().atStartOfDay(now.zone).plusMinutes(minute.toLong()).toEpochSecond()

    fun install(server: StandInServer) {
        // 打卡信息: count, button state from the clock, today's windows, this week's boxes.
        server.route("GET", "/app/makemoneymorningevening/morningeveninginfo") { call ->
            val user = call.requireUser()
            val type = typeOf(call)
            val now = HundredmatchRoutes.now(call.config)
            val record = record(user)
            val week = weekDays(record, type, now.toLocalDate()).size
            val monday = monday(now.toLocalDate())
            Reply.ok(mapOf(
                "type" to type,
                "totalclocknum" to record.days(type).size,
                "buttonstatus" to buttonStatus(record, type, now),
                "recheckcount" to RECHECKS_PER_WEEK,
                "morningbegintime" to epochSecond(now, windows.getValue(MORNING).first),
                "morningendtime" to epochSecond(now, windows.getValue(MORNING).second),
                "eveningbegintime" to epochSecond(now, windows.getValue(EVENING).first),
                "eveningendtime" to epochSecond(now, windows.getValue(EVENING).second),
                "boxlist" to boxes.filter { it.type == type }.map { box ->
                    val doubled = record.opened["${box.id}@$monday"]
                    mapOf(
                        "boxid" to box.id,
                        "clockdays" to box.days,
                        "coins" to box.coins,
                        "status" to when { doubled != null -> 2; week >= box.days -> 1; else -> 3 },
                        "isdouble" to if (doubled == true) 0 else 1
                    )
                }
            ))
        }

        // 打卡: in the window, or a make-up after it while make-ups are left this week.
        server.route("POST", "/app/makemoneymorningevening/morningeveningcheck") { call ->
            val user = call.requireUser()
            val type = typeOf(call)
            val now = HundredmatchRoutes.now(call.config)
            val record = record(user)
            val status = buttonStatus(record, type, now)
            when (status) {
                0 -> throw Refusal(1501, "还没到打卡时间哦~")
                3 -> throw Refusal(1502, "今天已打卡")
                4 -> throw Refusal(1503, "本周补打卡机会已用完~")
            }
            record.days(type)[now.toLocalDate()] = status == 2
            Reply.ok(mapOf(
                "type" to type,
                "totalclocknum" to record.days(type).size,
                "weekclocknum" to weekDays(record, type, now.toLocalDate()).size,
                "recheck" to if (status == 2) 1 else 0
            ))
        }

        // 开宝箱 (XXTEA params isdouble, boxid): once a week when enough days are checked in, then
        // its double once.
        server.route("POST", "/app/makemoneymorningevening/boxexchangesecurity") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_PLACEHOLDER)
            val box = boxes.firstOrNull { it.id == params["boxid"]?.toIntOrNull() } ?: throw Refusal(1504, "宝箱不存在")
            val now = HundredmatchRoutes.now(call.config)
            val record = record(user)
            val key = "${box.id}@${monday(now.toLocalDate())}"
            val doubled = record.opened[key]
            if (params["isdouble"] == "1") {
                if (doubled == null) throw Refusal(1505, "请先打开宝箱")
                if (doubled) throw Refusal(1506, "宝箱金币已翻倍")
                record.opened[key] = true
            } else {
                if (doubled != null) throw Refusal(1507, "宝箱已经开过啦~")
                if (weekDays(record, box.type, now.toLocalDate()).size < box.days) throw Refusal(1508, "本周打卡天数不够，还不能开宝箱")
                record.opened[key] = false
            }
            user.coins += box.coins
            Reply.signed(mapOf(
                "boxid" to box.id,
                "coins" to box.coins,
                "isdouble" to if (record.opened[key] == false && call.config.adsEnabled) 1 else 0
            ))
        }
    }
}
