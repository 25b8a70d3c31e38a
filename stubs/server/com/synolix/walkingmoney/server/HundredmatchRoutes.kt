// Stand-in backend: hundred-yuan draw (百元大奖赛): a period a day, enrolment, hourly tickets, past result and its compensation.
package com.synolix.walkingmoney.server

import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Locale

object HundredmatchRoutes {
    /** Cash prize of a period (yuan) and how many prizes it hands out. */
    const val PRIZE = 100
    const val PRIZE_COUNT = 1
    /** One ticket on each hour from FIRST_CARD_HOUR until the draw at LOTTERY_HOUR (local time). */
    const val FIRST_CARD_HOUR = 8
    const val LOTTERY_HOUR = 22
    /** Coins for a lost period: a base plus some per ticket held. */
    const val COMPENSATION_BASE = 50
    const val COMPENSATION_PER_CARD = 10
    /** Period 1 is this day; one period a day after it. */
    private val FIRST_DAY: LocalDate = LocalDate.of(2020, 1, 1)

    /** One user's part in one period: the hours whose ticket was claimed, compensation paid. */
    class Entry {
        val hours = sortedSetOf<Int>()
        var compensated = false
    }

    /** user → period → entry; insertion order is enrolment order. */
    private val entries = LinkedHashMap<User, HashMap<Int, Entry>>()

    fun entry(user: User, period: Int): Entry? = entries[user]?.get(period)

    /** Enrols [user] in [period] (also for tests that set up a past period). */
    fun enrol(user: User, period: Int): Entry = entries.getOrPut(user) { HashMap() }.getOrPut(period) { Entry() }

    fun now(config: ServerConfig): ZonedDateTime = Instant.ofEpochMilli(config.clock()).atZone(ZoneId.systemDefault())

    fun periodOf(time: ZonedDateTime): Int = (time.toLocalDate().toEpochDay() - FIRST_DAY.toEpochDay() + 1).toInt()

    private fun compensation(entry: Entry) = COMPENSATION_BASE + COMPENSATION_PER_CARD * entry.hours.size

    fun install(server: StandInServer) {
        // 大奖赛信息: today's period, my enrolment and tickets, the participants, one card an hour.
        server.route("GET", "/app/makemoneyhundredmatch/hundredmatchinfo") { call ->
            val user = call.requireUser()
            val now = now(call.config)
            val period = periodOf(now)
            val mine = entry(user, period)
            val attendees = entries.filter { it.value.containsKey(period) }.keys
            val cards = (FIRST_CARD_HOUR until LOTTERY_HOUR).map { hour ->
                val status = when {
                    mine == null -> "0"
                    hour in mine.hours -> "2"
                    hour == now.hour -> "1"
                    else -> "0"
                }
                mapOf("hourtime" to String.format(Locale.ROOT, "%02d:00", hour), "status" to status)
            }
            Reply.ok(mapOf(
                "periods" to period,
                "totalprize" to PRIZE,
                "distrinum" to PRIZE_COUNT,
                "lotterydatetime" to now.toLocalDate().atTime(LOTTERY_HOUR, 0).atZone(now.zone).toEpochSecond(),
                "enrolstatus" to if (mine != null) "1" else "0",
                "attendinfo" to mapOf(
                    "usernum" to attendees.size,
                    "showstatus" to if (attendees.isEmpty()) "0" else "1",
                    "users" to attendees.take(20).map { mapOf("username" to it.userName, "imgurl" to it.imgUrl) }
                ),
                "cards" to cards,
                "myinfo" to mapOf("username" to user.userName, "imgurl" to user.imgUrl, "cardsnum" to (mine?.hours?.size ?: 0))
            ))
        }

        // 报名: today's period, until the draw.
        server.route("POST", "/app/makemoneyhundredmatch/enrolhundredmatch") { call ->
            val user = call.requireUser()
            val now = now(call.config)
            if (now.hour >= LOTTERY_HOUR) throw Refusal(1401, "本期已开奖，明天再来吧")
            val period = periodOf(now)
            if (entry(user, period) != null) throw Refusal(1402, "您已报名本期")
            enrol(user, period)
            Reply.ok(mapOf("periods" to period, "enrolstatus" to "1"))
        }

        // 领奖券: this hour's ticket, once, for an enrolled user.
        server.route("POST", "/app/makemoneyhundredmatch/recvcard") { call ->
            val user = call.requireUser()
            val now = now(call.config)
            val entry = entry(user, periodOf(now)) ?: throw Refusal(1403, "请先报名参加本期")
            if (now.hour < FIRST_CARD_HOUR || now.hour >= LOTTERY_HOUR) throw Refusal(1404, "当前时段没有奖券")
            if (!entry.hours.add(now.hour)) throw Refusal(1405, "本时段奖券已领取")
            Reply.ok(mapOf("cardsnum" to entry.hours.size))
        }

        // 往期结果: yesterday's period for this user. The cash prize is drawn by the operator, not
        // here, so every participant of a closed period counts as not won and gets compensation.
        // status "0" not joined, "1" lost with compensation to claim, "2" compensation claimed.
        server.route("POST", "/app/makemoneyhundredmatch/pastresult") { call ->
            val user = call.requireUser()
            val today = periodOf(now(call.config))
            val past = today - 1
            val entry = entry(user, past)
            Reply.ok(mapOf(
                "id" to past.toString(),
                "periods" to past.toString(),
                "status" to when { entry == null -> "0"; entry.compensated -> "2"; else -> "1" },
                "coins" to (entry?.let { compensation(it) } ?: 0),
                "isdouble" to if (call.config.adsEnabled) 1 else 0,
                "nextenrolstatus" to if (entry(user, today) != null) "1" else "0"
            ))
        }

        // 领取补偿金币 (XXTEA params id, isdouble): once per closed period, doubled when asked.
        server.route("POST", "/app/makemoneyhundredmatch/fetchpastcoinssecurity") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_XXTEA)
            val period = params["id"]?.toIntOrNull() ?: throw Refusal(400, "参数错误")
            if (period >= periodOf(now(call.config))) throw Refusal(1406, "本期尚未开奖")
            val entry = entry(user, period) ?: throw Refusal(1407, "未参加该期活动")
            if (entry.compensated) throw Refusal(1408, "补偿金币已领取")
            val doubled = params["isdouble"] == "1" && call.config.adsEnabled
            val coins = compensation(entry) * if (doubled) 2 else 1
            entry.compensated = true
            user.coins += coins
            Reply.signed(mapOf("coins" to coins, "isdouble" to if (doubled) 1 else 0))
        }
    }
}
