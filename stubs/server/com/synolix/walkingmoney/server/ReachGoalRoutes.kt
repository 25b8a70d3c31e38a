// Stand-in backend: the reach-goal contest (达标赛). Per kind a period a day; sign-up for tomorrow's
// period, once; after its day a period settles from the steps the entrants' apps reported that day,
// the pool split among those who reached the target; yesterday's result, its claim; records.
package com.synolix.walkingmoney.server

import java.time.Clock
import java.time.LocalDate
import java.time.format.DateTimeFormatter

object ReachGoalRoutes {

    /** The server's clock; tests move it to settle a day. */
    @Volatile var clock: Clock = Clock.systemDefaultZone()

    /** A kind: the day's target steps, and the coins each entrant adds to the pool (the rules text's figures). */
    class Kind(val type: Int, val targetSteps: Int, val stake: Int)

    val kinds = mapOf(1 to Kind(1, 3000, 3000), 2 to Kind(2, 8000, 10000))

    const val PAGE_SIZE = 20

    class Entry(val userId: Int) {
        var reward = 0
        /** The result was claimed (reached) or acknowledged (missed). */
        var fetched = false
    }

    class Period(val id: Int, val kind: Kind, val day: LocalDate) {
        val entries = LinkedHashMap<Int, Entry>()
        var settled = false
        var reachNum = 0
        val pool: Int get() = entries.size * kind.stake
    }

    private val periods = LinkedHashMap<Pair<Int, LocalDate>, Period>()
    private var nextId = 1
    /** Steps each user's app reported, per server day. */
    private val reported = HashMap<Int, HashMap<LocalDate, Int>>()

    fun today(): LocalDate = LocalDate.now(clock)

    fun periodOf(kind: Kind, day: LocalDate): Period =
        periods.getOrPut(kind.type to day) { Period(nextId++, kind, day) }

    fun report(userId: Int, day: LocalDate, steps: Int) {
        val days = reported.getOrPut(userId) { HashMap() }
        days[day] = maxOf(days[day] ?: 0, steps)
    }

    private fun stepsOf(userId: Int, day: LocalDate): Int = reported[userId]?.get(day) ?: 0

    /** Periods whose day is over: reachers split the pool (what the division leaves goes to nobody). */
    private fun settleDue() {
        val today = today()
        for (period in periods.values) {
            if (period.settled || !period.day.isBefore(today)) continue
            val reached = period.entries.values.filter { stepsOf(it.userId, period.day) >= period.kind.targetSteps }
            period.reachNum = reached.size
            if (reached.isNotEmpty()) {
                val share = period.pool / reached.size
                reached.forEach { it.reward = share }
            }
            period.settled = true
        }
    }

    private fun reachNum(period: Period): Int =
        if (period.settled) period.reachNum
        else period.entries.values.count { stepsOf(it.userId, period.day) >= period.kind.targetSteps }

    /** 1 signed up, 2 running, 3 missed, 4 reached (to claim), 5 claimed. */
    private fun status(period: Period, entry: Entry): Int = when {
        !period.settled -> if (period.day.isAfter(today())) 1 else 2
        entry.reward == 0 -> 3
        entry.fetched -> 5
        else -> 4
    }

    private val statusText = mapOf(1 to "已报名", 2 to "进行中", 3 to "未达标", 4 to "已达标", 5 to "已领取")

    private fun dayText(day: LocalDate): String = day.format(DateTimeFormatter.ofPattern("MMdd"))

    private fun epochSecond(day: LocalDate): Long = day.atStartOfDay(clock.zone).toEpochSecond()

    /** CompetitionInfo's keys. */
    private fun info(period: Period, user: User): Map<String, Any> {
        val reachNum = reachNum(period)
        return mapOf(
            "id" to period.id,
            "day" to dayText(period.day),
            "enrolstatus" to if (period.entries.containsKey(user.id)) 1 else 0,
            "totalprize" to period.pool,
            "reachnum" to reachNum,
            "expectprize" to if (reachNum > 0) period.pool / reachNum else period.kind.stake,
            "reachsteps" to period.kind.targetSteps,
            "enrolnum" to period.entries.size,
            "begindatetime" to epochSecond(period.day),
            "enddatetime" to epochSecond(period.day.plusDays(1)) - 1
        )
    }

    private fun kindOf(call: Call): Kind = kinds[call.intParam("type")] ?: throw Refusal(1300, "比赛类型错误")

    private fun periodById(call: Call): Period {
        val id = call.intParam("id")
        return periods.values.firstOrNull { it.id == id } ?: throw Refusal(1301, "比赛不存在")
    }

    fun install(server: StandInServer) {
        // 达标赛信息: [today's period, tomorrow's period]; records the steps the app sends for today.
        server.route("GET", "/app/makemoneyreachgoal/competitioninfo") { call ->
            val user = call.requireUser()
            val kind = kindOf(call)
            settleDue()
            val today = today()
            call.param("steps")?.toIntOrNull()?.let { report(user.id, today, it) }
            Reply.ok(listOf(info(periodOf(kind, today), user), info(periodOf(kind, today.plusDays(1)), user)))
        }

        // 报名: only tomorrow's period, once.
        server.route("POST", "/app/makemoneyreachgoal/enrolcompetition") { call ->
            val user = call.requireUser()
            val period = periodById(call)
            if (period.day != today().plusDays(1)) throw Refusal(1302, "本期报名已截止")
            if (period.entries.containsKey(user.id)) throw Refusal(1303, "本期已报名，请勿重复报名")
            period.entries[user.id] = Entry(user.id)
            Reply.ok(info(period, user))
        }

        // 昨天的结果: ReachResultInfo of yesterday's periods the user entered, unclaimed first; none: no data.
        server.route("GET", "/app/makemoneyreachgoal/yesterdayresult") { call ->
            val user = call.requireUser()
            settleDue()
            val yesterday = today().minusDays(1)
            val entered = kinds.keys.mapNotNull { periods[it to yesterday] }.filter { it.entries.containsKey(user.id) }
            val period = entered.firstOrNull { !it.entries.getValue(user.id).fetched } ?: entered.firstOrNull()
            val entry = period?.entries?.get(user.id)
            if (period == null || entry == null) Reply.ok() else Reply.ok(mapOf(
                "id" to period.id,
                "day" to dayText(period.day),
                "type" to period.kind.type,
                "is_get" to if (entry.fetched) 1 else 0,
                "status" to status(period, entry),
                "reachnum" to period.reachNum,
                "totalprize" to period.pool,
                "rewardcoins" to entry.reward,
                "showstatus" to if (entry.fetched) 0 else 1
            ))
        }

        // 领取结果: a settled period's reward is credited once (a miss is just acknowledged).
        server.route("POST", "/app/makemoneyreachgoal/fetchresult") { call ->
            val user = call.requireUser()
            settleDue()
            val period = periodById(call)
            val entry = period.entries[user.id] ?: throw Refusal(1304, "未参加本期比赛")
            if (!period.settled) throw Refusal(1305, "比赛还没有结束")
            if (entry.fetched) throw Refusal(1306, "奖励已领取")
            entry.fetched = true
            user.coins += entry.reward
            Reply.ok(mapOf("coins" to entry.reward, "totalcoins" to user.coins))
        }

        // 战绩: totals over the user's periods of the kind, and the periods newest first, 20 a page.
        server.route("GET", "/app/makemoneyreachgoal/competitionrecord") { call ->
            val user = call.requireUser()
            val kind = kindOf(call)
            settleDue()
            val page = maxOf(call.param("pagenum")?.toIntOrNull() ?: 1, 1)
            val mine = periods.values.filter { it.kind === kind && it.entries.containsKey(user.id) }
                .sortedByDescending { it.day }
            val today = today()
            val records = mine.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE).map {
                val entry = it.entries.getValue(user.id)
                val status = status(it, entry)
                mapOf(
                    "day" to dayText(it.day),
                    "status" to status,
                    "statusstr" to statusText.getValue(status),
                    "reachnum" to reachNum(it),
                    "totalprize" to it.pool,
                    "rewardcoins" to entry.reward
                )
            }
            val rewards = mine.map { it.entries.getValue(user.id).reward }
            Reply.ok(mapOf(
                "userrecord" to mapOf(
                    "totalcoins" to rewards.sum(),
                    "attendnum" to mine.size,
                    "highteststeps" to (mine.filter { !it.day.isAfter(today) }.map { stepsOf(user.id, it.day) }.maxOrNull() ?: 0),
                    "hightestcoins" to (rewards.maxOrNull() ?: 0)
                ),
                "userdailyrecord" to mapOf("records" to records)
            ))
        }
    }
}
