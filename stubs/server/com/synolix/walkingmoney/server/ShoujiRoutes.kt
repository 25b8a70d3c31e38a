// Stand-in backend: the phone-fragment lottery and its 7-day sign (/app/makemoneywheelphone/*).
package com.synolix.walkingmoney.server

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TreeSet

object ShoujiRoutes {

    /** A wheel prize: type picks the cell; bigtype 1 fragments or VIP card, 2 cash paper (元), 3 coins. */
    class Prize(val type: Int, val name: String, val bigtype: Int, val count: Int, @Volatile var weight: Int)

    /** A sign day's reward: bigtype 1 fragments or VIP card (type 6), 2 cash paper (元). */
    class SignReward(val type: Int, val bigtype: Int, val name: String, val count: Double)

    const val VIP_CARD = 6
    /** What abandoning the VIP card gives. */
    const val ABANDON_PRIZE = 9

    /** The wheel's 8 prizes, in the cells of activity_getshouji. Tests may change the weights. */
    val prizes = listOf(
        Prize(4, "金币", 3, 50, 30),
        Prize(1, "P40 Pro碎片*3", 1, 3, 5),
        Prize(2, "现金红包", 2, 1, 15),
        Prize(3, "金币", 3, 100, 20),
        Prize(VIP_CARD, "会员卡", 1, 1, 5),
        Prize(ABANDON_PRIZE, "P40 Pro碎片*1", 1, 1, 10),
        Prize(8, "现金红包", 2, 5, 5),
        Prize(7, "金币", 3, 200, 10)
    )

    val signWeek = listOf(
        SignReward(2, 2, "现金红包", 0.3),
        SignReward(2, 2, "现金红包", 0.5),
        SignReward(1, 1, "P40 Pro碎片*1", 1.0),
        SignReward(2, 2, "现金红包", 0.8),
        SignReward(2, 2, "现金红包", 1.0),
        SignReward(1, 1, "P40 Pro碎片*2", 2.0),
        SignReward(VIP_CARD, 1, "会员卡", 1.0)
    )

    const val FREE_TIMES = 1
    const val REDEEM_LIMIT = 5
    const val CHIP_LIMIT = 10
    const val PAPER_LIMIT = 88

    class CoinWin(val coins: Int) {
        var fetched = false
        var doubled = false
    }

    /** One user's lottery state. */
    class Wheel {
        var day = ""
        var directTimes = 0
        var redeemTimes = 0
        var chips = 0.0
        var paper = 0.0
        var vipcard = 0
        var weekStart = ""
        val signed = TreeSet<String>()
        val coinWins = HashMap<Int, CoinWin>()
    }

    private val wheels = HashMap<Int, Wheel>()
    private var nextCoinsId = 1
    private val random = SecureRandom()

    /** The user's state, its daily counters renewed on a new day. */
    fun wheel(user: User): Wheel {
        val w = wheels.getOrPut(user.id) { Wheel() }
        val today = earnDay()
        if (w.day != today) {
            w.day = today
            w.directTimes = FREE_TIMES
            w.redeemTimes = 0
        }
        // A missed day or a finished week starts a new week today.
        val last = w.signed.lastOrNull()
        if (last == null || (last != today && (last != earnDay(-1) || w.signed.size == 7))) {
            w.signed.clear()
            w.weekStart = today
        }
        return w
    }

    fun install(server: StandInServer) {
        server.route("GET", "/app/makemoneywheelphone/homepage") { call ->
            val user = call.requireUser()
            val w = wheel(user)
            Reply.ok(mapOf("signlist" to signList(w), "userinfo" to userinfo(user, w)))
        }

        // 签到: once a day, the week's next reward.
        server.route("POST", "/app/makemoneywheelphone/sign") { call ->
            val w = wheel(call.requireUser())
            val today = earnDay()
            if (w.signed.contains(today)) throw Refusal(1301, "今天已签到")
            w.signed.add(today)
            val index = weekDays(w).indexOf(today)
            val reward = signWeek[index]
            when {
                reward.type == VIP_CARD -> w.vipcard = 1
                reward.bigtype == 1 -> w.chips = minOf(CHIP_LIMIT.toDouble(), w.chips + reward.count)
                else -> addPaper(w, reward.count)
            }
            Reply.ok(signEntry(w, index))
        }

        // 看视频兑换一次抽奖机会
        server.route("POST", "/app/makemoneywheelphone/redeem") { call ->
            val w = wheel(call.requireUser())
            if (w.redeemTimes >= REDEEM_LIMIT) throw Refusal(1302, "今日兑换次数已用完")
            w.redeemTimes++
            w.directTimes++
            Reply.ok()
        }

        // 抽奖: a chance for a draw over all prizes; with the VIP card, a privilege draw over the
        // fragment and cash prizes that uses the card instead.
        server.route("POST", "/app/makemoneywheelphone/lottery") { call ->
            val w = wheel(call.requireUser())
            val pool = if (w.vipcard == 1) {
                w.vipcard = 0
                prizes.filter { it.bigtype != 3 && it.type != VIP_CARD }
            } else {
                if (w.directTimes <= 0) throw Refusal(1303, "暂无抽奖机会，看视频可获得机会")
                w.directTimes--
                prizes
            }
            Reply.ok(award(w, draw(pool)))
        }

        // 放弃会员卡，直接领取碎片
        server.route("GET", "/app/makemoneywheelphone/abandonvipcard") { call ->
            val w = wheel(call.requireUser())
            if (w.vipcard != 1) throw Refusal(1304, "您没有会员卡")
            w.vipcard = 0
            Reply.ok(award(w, prizes.first { it.type == ABANDON_PRIZE }))
        }

        // 领取金币奖品: once, and its double once.
        server.route("POST", "/app/makemoneywheelphone/fetchcoins/security") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_XXTEA)
            val win = wheel(user).coinWins[params["coinsid"]?.toIntOrNull()] ?: throw Refusal(1305, "奖励不存在")
            if (params["isdouble"] == "1") {
                if (!win.fetched || win.doubled) throw Refusal(1306, "奖励已领取")
                win.doubled = true
            } else {
                if (win.fetched) throw Refusal(1306, "奖励已领取")
                win.fetched = true
            }
            user.coins += win.coins
            Reply.ok(mapOf("coins" to win.coins))
        }
    }

    private fun draw(pool: List<Prize>): Prize {
        val total = pool.sumOf { it.weight }
        if (total <= 0) return pool.first()
        var pick = random.nextInt(total)
        return pool.first { pick -= it.weight; pick < 0 }
    }

    /** Gives the prize; a coins prize waits for fetchcoins under a new coinsid. */
    private fun award(w: Wheel, prize: Prize): Map<String, Any> {
        var coinsid = 0
        when {
            prize.bigtype == 3 -> {
                coinsid = nextCoinsId++
                w.coinWins[coinsid] = CoinWin(prize.count)
            }
            prize.type == VIP_CARD -> w.vipcard = 1
            prize.bigtype == 1 -> w.chips = minOf(CHIP_LIMIT.toDouble(), w.chips + prize.count)
            else -> addPaper(w, prize.count.toDouble())
        }
        return mapOf("coinsid" to coinsid, "count" to prize.count, "name" to prize.name,
            "type" to prize.type, "bigtype" to prize.bigtype)
    }

    /** Cash paper in 元, kept to the fen. */
    private fun addPaper(w: Wheel, amount: Double) {
        w.paper = minOf(PAPER_LIMIT.toDouble(), Math.round((w.paper + amount) * 100) / 100.0)
    }

    private fun weekDays(w: Wheel): List<String> {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        val cal = Calendar.getInstance()
        cal.time = format.parse(w.weekStart)!!
        return (0 until 7).map { i ->
            if (i > 0) cal.add(Calendar.DAY_OF_MONTH, 1)
            format.format(cal.time)
        }
    }

    private fun signList(w: Wheel): List<Map<String, Any>> = (0 until 7).map { signEntry(w, it) }

    private fun signEntry(w: Wheel, index: Int): Map<String, Any> {
        val day = weekDays(w)[index]
        val reward = signWeek[index]
        return mapOf("count" to reward.count, "current" to if (day == earnDay()) 1 else 0, "day" to day,
            "dayorder" to index + 1, "name" to reward.name, "signflag" to if (w.signed.contains(day)) 1 else 0,
            "type" to reward.type, "bigtype" to reward.bigtype)
    }

    private fun userinfo(user: User, w: Wheel): Map<String, Any> {
        val canRedeem = REDEEM_LIMIT - w.redeemTimes
        return mapOf("daycanredeemtimes" to canRedeem, "daydirecttimes" to w.directTimes, "dayfreetimes" to FREE_TIMES,
            "dayredeemtimes" to w.redeemTimes, "dayresiduetimes" to w.directTimes + canRedeem,
            "papercount" to w.paper, "papercountlimit" to PAPER_LIMIT, "phonechipcount" to w.chips,
            "phonechipcountlimit" to CHIP_LIMIT, "userid" to user.id, "vipcard" to w.vipcard,
            "signflag" to if (w.signed.contains(earnDay())) 1 else 0)
    }
}
