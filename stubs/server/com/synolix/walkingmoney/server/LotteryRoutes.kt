// Stand-in backend: the lotteries of network/TigerRequest.kt and modules/turntable/TurntableReauest.kt
// (/app/makemoneylottery/...): the slot machine ("XLHJ") and the lucky draw ("XYDZP", LuckyActivity).
package com.synolix.walkingmoney.server

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LotteryRoutes {

    const val SLOT_CODE = "XLHJ"
    const val LUCKY_CODE = "XYDZP"

    /**
     * A prize of a lottery. [info] is what the app shows: for the slot machine the reel stops
     * "a-b-c" (SlotMachineView symbols 0:5, 1:10, 2:15, 3:谢谢), for the lucky draw the prize's slot.
     * [probability] is its weight among the lottery's items.
     */
    class Item(val id: Int, val seq: Int, val name: String, val coins: Int, val info: String, @Volatile var probability: Int)

    /**
     * [inittimes] free chances a day, [redeemtimes] chances a day by video, [daydoubletimes]
     * doubles a day; a box of [stages] opens after that many draws today and pays that many coins.
     */
    class Lottery(
        val id: Int, val code: String, val name: String, val createdatetime: String,
        val inittimes: Int, val redeemtimes: Int, val daydoubletimes: Int,
        val stages: List<Int>, val items: List<Item>
    )

    val lotteries = listOf(
        Lottery(3, SLOT_CODE, "老虎机", "2020-06-01 00:00:00", 5, 5, 10, listOf(3, 6, 10), listOf(
            Item(31, 1, "三个15", 45, "2-2-2", 10),
            Item(32, 2, "三个10", 30, "1-1-1", 20),
            Item(33, 3, "三个5", 15, "0-0-0", 40),
            Item(34, 4, "谢谢参与", 0, "3-0-1", 30)
        )),
        Lottery(4, LUCKY_CODE, "幸运大抽奖", "2020-06-01 00:00:00", 3, 3, 10, listOf(2, 4, 6), listOf(
            Item(41, 1, "小份金币", 8, "0", 40),
            Item(42, 2, "中份金币", 18, "1", 25),
            Item(43, 3, "大份金币", 58, "2", 8),
            Item(44, 4, "超级大奖", 88, "3", 2),
            Item(45, 5, "谢谢参与", 0, "4", 25)
        ))
    )

    class Draw(val item: Item, val isdouble: Int) {
        var claimed = item.coins == 0
        var doubled = false
    }

    /** One user's state in one lottery; the day's counts start again each day. */
    class UserLottery {
        var day = ""
        var residuetimes = 0
        var daytimes = 0
        var dayredeemtimes = 0
        var daydoubles = 0
        var totaltimes = 0
        /** The lottery was shown today (the app offers its chances dialog on the first show). */
        var seen = false
        val opened = HashSet<Int>()
        val draws = ArrayList<Draw>()
    }

    /** Per (user id, lottery id). */
    val states = HashMap<Pair<Int, Int>, UserLottery>()
    private val random = SecureRandom()

    fun lotteryOf(code: String): Lottery? = lotteries.firstOrNull { it.code == code }

    /** The user's state in [lottery] for the server's today. */
    fun stateOf(user: User, lottery: Lottery, config: ServerConfig): UserLottery {
        val state = states.getOrPut(user.id to lottery.id) { UserLottery() }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(config.clock()))
        if (state.day != today) {
            state.day = today
            state.residuetimes = lottery.inittimes
            state.daytimes = 0
            state.dayredeemtimes = 0
            state.daydoubles = 0
            state.seen = false
            state.opened.clear()
        }
        return state
    }

    fun install(server: StandInServer) {
        // 抽奖信息: the lottery of the code with the user's chances, items and boxes (a list of one).
        server.route("GET", "/app/makemoneylottery/lotterylist") { call ->
            val lottery = lotteryOf(call.requireParam("code")) ?: throw Refusal(1301, "抽奖活动不存在")
            val state = stateOf(call.requireUser(), lottery, call.config)
            val first = if (state.seen) 0 else 1
            state.seen = true
            Reply.ok(listOf(lotteryJson(lottery, state, first)))
        }

        // 抽奖: uses a chance, draws an item by weight; the app then claims its coins with fetchcoins.
        server.route("GET", "/app/makemoneylottery/newlottery") { call ->
            val lottery = lotteryById(call.intParam("lotteryid"))
            val state = stateOf(call.requireUser(), lottery, call.config)
            if (state.residuetimes <= 0) throw Refusal(1302, "今天的抽奖机会用完了，看视频可以再得机会")
            val item = pick(lottery.items)
            state.residuetimes--
            state.daytimes++
            state.totaltimes++
            val isdouble = if (item.coins > 0 && state.daydoubles < lottery.daydoubletimes) 1 else 0
            state.draws.add(Draw(item, isdouble))
            Reply.ok(itemJson(lottery, item, state, isdouble))
        }

        // 看视频兑换机会: one more chance, up to the daily cap.
        server.route("POST", "/app/makemoneylottery/redeem/{lotteryid}") { call ->
            val lottery = lotteryById(call.pathParam("lotteryid").toIntOrNull() ?: -1)
            val state = stateOf(call.requireUser(), lottery, call.config)
            if (state.dayredeemtimes >= lottery.redeemtimes) throw Refusal(1303, "今天的视频兑换次数已用完")
            state.dayredeemtimes++
            state.residuetimes++
            Reply.ok(mapOf("residuetimes" to state.residuetimes, "dayredeemtimes" to state.dayredeemtimes))
        }

        // 开宝箱: a box opens once, after today's draws reach its stage, and pays the stage in coins.
        server.route("POST", "/app/makemoneylottery/stage/fetchcoins/security") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_REQUEST_SECRET)
            val lottery = lotteryById(params["lotteryid"]?.toIntOrNull() ?: -1)
            val stage = params["stage"]?.toIntOrNull()?.takeIf { it in lottery.stages }
                ?: throw Refusal(1304, "宝箱不存在")
            val state = stateOf(user, lottery, call.config)
            if (state.daytimes < stage) throw Refusal(1305, "抽奖次数还不够哦，继续加油")
            if (!state.opened.add(stage)) throw Refusal(1306, "宝箱已经开过啦~")
            user.coins += stage
            Reply.ok(mapOf("coins" to stage, "totalcoins" to user.coins))
        }

        // 领取抽中的金币: isdouble 0 claims the user's oldest unclaimed draw of the item once,
        // isdouble 1 pays a claimed draw of it once more when that draw may be doubled.
        server.route("POST", "/app/makemoneylottery/item/fetchcoins") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_REQUEST_SECRET)
            val itemId = params["lotteryitemid"]?.toIntOrNull()
            val lottery = lotteries.firstOrNull { l -> l.items.any { it.id == itemId } }
                ?: throw Refusal(1307, "奖品不存在")
            val state = stateOf(user, lottery, call.config)
            val draw = if (params["isdouble"] == "1") {
                state.draws.lastOrNull { it.item.id == itemId && it.claimed && !it.doubled && it.isdouble == 1 }
                    ?.also { it.doubled = true; state.daydoubles++ }
                    ?: throw Refusal(1308, "没有可翻倍的奖励")
            } else {
                state.draws.firstOrNull { it.item.id == itemId && !it.claimed }
                    ?.also { it.claimed = true }
                    ?: throw Refusal(1309, "奖励已领取")
            }
            user.coins += draw.item.coins
            Reply.ok(mapOf("coins" to draw.item.coins, "totalcoins" to user.coins))
        }
    }

    private fun lotteryById(id: Int): Lottery =
        lotteries.firstOrNull { it.id == id } ?: throw Refusal(1301, "抽奖活动不存在")

    private fun pick(items: List<Item>): Item {
        val total = items.sumOf { it.probability }
        if (total <= 0) return items.last()
        var roll = random.nextInt(total)
        for (item in items) {
            roll -= item.probability
            if (roll < 0) return item
        }
        return items.last()
    }

    /** Box states as the app reads them: 1 can open, 2 opened, 3 not yet. */
    private fun stagesJson(lottery: Lottery, state: UserLottery) = lottery.stages.map { stage ->
        mapOf(
            "lotteryid" to lottery.id,
            "stage" to stage,
            "receive" to when {
                stage in state.opened -> 2
                state.daytimes >= stage -> 1
                else -> 3
            }
        )
    }

    private fun itemJson(lottery: Lottery, item: Item, state: UserLottery, isdouble: Int) = mapOf(
        "id" to item.id,
        "code" to lottery.code,
        "lotteryid" to lottery.id,
        "name" to item.name,
        "coins" to item.coins,
        "info" to item.info,
        "isdouble" to isdouble,
        "numberlist" to item.info.split("-").map { it.toInt() },
        "probability" to item.probability,
        "seq" to item.seq,
        "residuetimes" to state.residuetimes,
        "dayredeemtimes" to state.dayredeemtimes,
        "redeemtimes" to lottery.redeemtimes,
        "totaltimes" to state.totaltimes,
        "stagepagelist" to stagesJson(lottery, state)
    )

    /** Keys of modules/turntable/TurntableResponse plus first and video_chance_rate; redeemtimes is the daily video cap. */
    private fun lotteryJson(lottery: Lottery, state: UserLottery, first: Int) = mapOf(
        "id" to lottery.id,
        "code" to lottery.code,
        "name" to lottery.name,
        "createdatetime" to lottery.createdatetime,
        "lotteryday" to state.day,
        "needlogin" to "0",
        "showstatus" to "1",
        "seq" to lottery.id,
        "inittimes" to lottery.inittimes,
        "residuetimes" to state.residuetimes,
        "daytimes" to state.daytimes,
        "totaltimes" to state.totaltimes,
        "redeemtimes" to lottery.redeemtimes,
        "redeemnumbers" to lottery.redeemtimes,
        "dayredeemtimes" to state.dayredeemtimes,
        "daydoubletimes" to lottery.daydoubletimes,
        "video_chance_rate" to 100,
        "first" to first,
        "stagetimes" to lottery.stages.joinToString(","),
        "stagepagelist" to stagesJson(lottery, state),
        "itemlist" to lottery.items.map { itemJson(lottery, it, state, if (it.coins > 0) 1 else 0) }
    )
}
