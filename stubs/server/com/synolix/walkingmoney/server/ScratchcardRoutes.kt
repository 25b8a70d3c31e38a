// Stand-in backend: scratch cards (network/ScratchcardRequest.kt): a few free cards a day, each
// card claimed once and doubled once.
package com.synolix.walkingmoney.server

import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ScratchcardRoutes {

    /** Free cards a user may scratch each day. */
    @Volatile var freeCardsPerDay = 5
    /** What a card may pay; maxcoins is the top of the table. */
    val prizes = listOf(10, 20, 30, 50, 88)
    /** Icon indices the app can draw (ScratchcardFragment.getImageId: 0..6). */
    private const val ICONS = 7

    const val NO_CARD_CODE = 1230
    const val NO_CARD_MESSAGE = "今天的刮奖次数已用完，明天再来哦"

    class Icon(val icon: Int, val selected: Int)

    class Card(val id: Int, val icon: Int, val coins: Int, val iconlist: List<Icon>) {
        var claimed = false
        var doubled = false
    }

    class ScratchState {
        var day = ""
        /** Cards claimed on [day]. */
        var used = 0
        /** The card dealt and not yet claimed. */
        var current: Card? = null
        /** Every card of the user by id, for claims and doubles. */
        val cards = HashMap<Int, Card>()
    }

    /** Per user id. */
    val states = HashMap<Int, ScratchState>()
    private var nextCardId = 1
    private val random = SecureRandom()

    /** The user's state for today (a new day starts with all free cards again). */
    fun stateOf(user: User): ScratchState {
        val state = states.getOrPut(user.id) { ScratchState() }
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        if (state.day != today) {
            state.day = today
            state.used = 0
        }
        return state
    }

    fun install(server: StandInServer) {
        // 获取一张刮刮卡: the unclaimed card, else a new one while free cards are left.
        server.route("GET", "/app/makemoneyscratchcard/gglottery") { call ->
            val user = call.requireUser()
            val state = stateOf(user)
            val left = freeCardsPerDay - state.used
            if (left <= 0) throw Refusal(NO_CARD_CODE, NO_CARD_MESSAGE)
            val card = state.current ?: deal().also {
                state.current = it
                state.cards[it.id] = it
            }
            Reply.ok(mapOf(
                "lotteryitemid" to card.id,
                "coins" to card.coins,
                "maxcoins" to prizes.maxOrNull(),
                "icon" to card.icon,
                "iconlist" to card.iconlist,
                "residuetimes" to left,
                "inittimes" to freeCardsPerDay,
                "isdouble" to if (card.doubled) "0" else "1",
                "display" to if (call.config.adsEnabled) 1 else 0,
                "first" to if (state.used == 0) 1 else 0,
                "win" to if (card.coins > 0) 1 else 0
            ))
        }

        // 领取刮刮卡金币: isdouble 0 claims the card once, isdouble 1 doubles a claimed card once.
        server.route("POST", "/app/makemoneyscratchcard/fetchcoinssecurity") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_PLACEHOLDER)
            val state = stateOf(user)
            val card = params["lotteryitemid"]?.toIntOrNull()?.let { state.cards[it] }
                ?: throw Refusal(1231, "刮刮卡不存在")
            if (params["isdouble"] == "1") {
                if (!card.claimed) throw Refusal(1232, "请先领取金币")
                if (card.doubled) throw Refusal(1233, "已经翻倍过了")
                card.doubled = true
            } else {
                if (card.claimed) throw Refusal(1234, "金币已领取")
                if (state.used >= freeCardsPerDay) throw Refusal(NO_CARD_CODE, NO_CARD_MESSAGE)
                card.claimed = true
                state.used++
                if (state.current === card) state.current = null
            }
            user.coins += card.coins
            Reply.ok(mapOf("coins" to card.coins, "totalcoins" to user.coins))
        }
    }

    /** A card of one icon and prize; 1 to 3 of its 8 icons are that icon (selected), the rest others. */
    private fun deal(): Card {
        val icon = random.nextInt(ICONS)
        val matches = 1 + random.nextInt(3)
        val icons = ArrayList<Icon>()
        repeat(matches) { icons.add(Icon(icon, 1)) }
        while (icons.size < 8) {
            val other = (icon + 1 + random.nextInt(ICONS - 1)) % ICONS
            icons.add(Icon(other, 0))
        }
        icons.shuffle(random)
        return Card(nextCardId++, icon, prizes[random.nextInt(prizes.size)], icons)
    }
}
