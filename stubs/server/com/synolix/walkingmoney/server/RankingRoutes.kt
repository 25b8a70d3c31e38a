// Stand-in backend: today's step ranking and grabbing coin bubbles from other walkers (/app/makemoneyusersteprank/*).
package com.synolix.walkingmoney.server

object RankingRoutes {

    const val FIRST_LIST_SIZE = 10
    const val SECOND_LIST_SIZE = 40

    private class Steps(val day: String, val steps: Int)
    private class Bubbles(val day: String, val coins: MutableList<Int>)

    /** Today's steps by user id, as each user last reported them. */
    private val steps = HashMap<Int, Steps>()
    /** Bubbles left today, by "grabberId-targetId". */
    private val bubbles = HashMap<String, Bubbles>()
    /** Grabs made on each target (by id), newest first. */
    private val records = HashMap<Int, MutableList<Map<String, Any>>>()
    /** Grabs each grabber (by id) may still double: "targetId-coins". */
    private val doubles = HashMap<Int, MutableList<String>>()

    /** A user's steps for today (what the app sends as userstep). */
    fun report(user: User, todaySteps: Int) {
        steps[user.id] = Steps(earnDay(), todaySteps)
    }

    fun stepsOf(user: User): Int = steps[user.id]?.takeIf { it.day == earnDay() }?.steps ?: 0

    /**
     * The bubbles [target] holds for [grabber] today: from 1000 steps one, from 3000 two; more
     * steps, more coins.
     */
    fun bubblesFor(grabber: User, target: User): MutableList<Int> {
        if (grabber.id == target.id) return mutableListOf()
        val key = "${grabber.id}-${target.id}"
        val today = earnDay()
        bubbles[key]?.takeIf { it.day == today }?.let { return it.coins }
        val s = stepsOf(target)
        val count = if (s >= 3000) 2 else if (s >= 1000) 1 else 0
        val coins = listOf(minOf(50, 5 + s / 1000), minOf(30, 3 + s / 2000)).take(count).toMutableList()
        bubbles[key] = Bubbles(today, coins)
        return coins
    }

    fun install(server: StandInServer) {
        // 步数排行榜: every user by today's steps; top ten first, then the next ones, and the caller's own row.
        server.route("GET", "/app/makemoneyusersteprank/homepage") { call ->
            val user = call.requireUser()
            report(user, call.intParam("userstep"))
            val ranked = call.state.users.sortedWith(compareByDescending<User> { stepsOf(it) }.thenBy { it.id })
            val rows = ranked.mapIndexed { i, u -> row(user, u, i + 1) }
            Reply.ok(mapOf(
                "firstlist" to rows.take(FIRST_LIST_SIZE),
                "secondlist" to rows.drop(FIRST_LIST_SIZE).take(SECOND_LIST_SIZE),
                "userpage" to rows[ranked.indexOf(user)]
            ))
        }

        // 用户主页: that user's row with the bubbles left for the caller and the grabs made on them.
        server.route("GET", "/app/makemoneyusersteprank/userpage") { call ->
            val user = call.requireUser()
            report(user, call.intParam("userstep"))
            val target = target(call, call.requireParam("userid"))
            val row = HashMap(row(user, target, 0))
            row["coinslist"] = bubblesFor(user, target)
            row["grablist"] = records[target.id] ?: emptyList<Any>()
            Reply.ok(row)
        }

        // 抢金币: a bubble once; isdouble=1 pays a grabbed bubble once more.
        server.route("POST", "/app/makemoneyusersteprank/grabcoins/security") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_XXTEA)
            val target = target(call, params["userid"] ?: "")
            val coins = params["coins"]?.toIntOrNull() ?: throw Refusal(400, "参数错误coins")
            val toDouble = doubles.getOrPut(user.id) { ArrayList() }
            if (params["isdouble"] == "1") {
                if (!toDouble.remove("${target.id}-$coins")) throw Refusal(1403, "已经翻倍过了")
            } else {
                if (!bubblesFor(user, target).remove(coins)) throw Refusal(1402, "金币已被抢走")
                toDouble.add("${target.id}-$coins")
                records.getOrPut(target.id) { ArrayList() }.add(0, mapOf(
                    "coins" to coins, "grabdatetime" to call.state.now(),
                    "userid" to user.id.toString(), "username" to user.userName))
            }
            user.coins += coins
            Reply.ok(mapOf("coins" to coins))
        }
    }

    private fun target(call: Call, userid: String): User =
        call.state.users.firstOrNull { it.id.toString() == userid } ?: throw Refusal(1401, "用户不存在")

    private fun row(caller: User, u: User, order: Int): Map<String, Any> = mapOf(
        "begrab" to if (bubblesFor(caller, u).isNotEmpty()) 1 else 0,
        "coinslist" to emptyList<Int>(), "grablist" to emptyList<Any>(),
        "imgurl" to u.imgUrl, "me" to if (u.id == caller.id) "1" else "0",
        "realuserid" to u.id.toString(), "steps" to stepsOf(u), "userid" to u.id.toString(),
        "username" to u.userName, "userorder" to order
    )
}
