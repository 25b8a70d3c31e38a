// Stand-in backend: withdraw options and orders (network/WithdrawRequest.kt) and the friend's
// invite code (UserRequest.sendInviteCode).
package com.synolix.walkingmoney.server

object MeRoutes {

    /** One withdraw option of the server's config; checkInOnly needs [CHECK_IN_DAYS] check-in withdraw days. */
    class Option(val id: Int, val cash: String, val coins: Int, val newcomerOnly: Boolean = false, val checkInOnly: Boolean = false)

    class Order(val id: Int, val userId: Int, val option: Option, val created: String) {
        var status = "init"
    }

    const val CHECK_IN_DAYS = 5
    const val NOT_ENOUGH_COINS_CODE = 1301

    @Volatile var options = listOf(
        Option(1, "0.3", 3000, newcomerOnly = true),
        Option(2, "0.5", 5000, checkInOnly = true),
        Option(3, "1", 10000),
        Option(4, "5", 50000),
        Option(5, "20", 200000),
        Option(6, "50", 500000)
    )

    /** Days of check-in withdraw the user has finished; HomeRoutes (finishcheckwithdraw) keeps them and sets this. */
    @Volatile var checkInDaysOf: (User) -> Int = { 0 }

    val orders = ArrayList<Order>()
    /** User id → the user id whose invite code they entered. */
    val invitedBy = HashMap<Int, Int>()
    private var nextOrderId = 1

    /** Newcomer options once per user, check-in options after enough check-in days. */
    private fun allowed(user: User, option: Option): Boolean {
        if (option.newcomerOnly && orders.any { it.userId == user.id && it.option.newcomerOnly }) return false
        if (option.checkInOnly && checkInDaysOf(user) < CHECK_IN_DAYS) return false
        return true
    }

    fun install(server: StandInServer) {
        // 获取可提现金额列表: enablestatus 1 when the user's coins and state allow the option.
        server.route("GET", "/app/makemoneygoldconvertconfig/goldConvertConfigList") { call ->
            val user = call.requireUser()
            Reply.ok(options.map { o ->
                mapOf(
                    "id" to o.id,
                    "cash" to o.cash,
                    "coins" to o.coins,
                    "goldexplain" to "${o.coins}金币",
                    "neweronly" to if (o.newcomerOnly || o.checkInOnly) 1 else 0,
                    "checkwithdrawstatus" to if (o.checkInOnly) 1 else 0,
                    "enablestatus" to if (allowed(user, o) && user.coins >= o.coins) 1 else 0
                )
            })
        }

        // 提现 (XXTEA params configid & timestamp): deducts the coins and records an order "init".
        server.route("POST", "/app/makemoneyorder/addordersecurity") { call ->
            val user = call.requireUser()
            val params = call.secureParams(ParamsCipher.KEY_XXTEA)
            val option = options.firstOrNull { it.id.toString() == params["configid"] }
                ?: throw Refusal(400, "提现档位不存在")
            if (!allowed(user, option)) {
                throw Refusal(1302, if (option.checkInOnly) "完成${CHECK_IN_DAYS}天打卡后才能提现" else "新人专享仅可提现一次")
            }
            if (user.coins < option.coins) throw Refusal(NOT_ENOUGH_COINS_CODE, "金币不足，无法提现")
            user.coins -= option.coins
            val order = Order(nextOrderId++, user.id, option, call.state.now())
            orders.add(order)
            Reply.ok(mapOf("orderid" to order.id, "cash" to option.cash, "status" to order.status, "coins" to user.coins))
        }

        // 获取提现历史: the user's orders, newest first.
        server.route("GET", "/app/makemoneyorder/orderlist") { call ->
            val user = call.requireUser()
            Reply.ok(orders.filter { it.userId == user.id }.reversed().map {
                mapOf("id" to it.id, "cash" to it.option.cash, "coins" to it.option.coins,
                    "status" to it.status, "createdatetime" to it.created)
            })
        }

        // 填写好友邀请码: another user's 8-character code, once per user.
        server.route("POST", "/app/makemoneytask/friendinvitecode") { call ->
            val user = call.requireUser()
            val code = call.param("invitecode")?.trim() ?: ""
            if (invitedBy.containsKey(user.id)) throw Refusal(1202, "你已经填写过邀请码")
            val inviter = call.state.userByInviteCode(code)?.takeIf { code.length == 8 && it.id != user.id }
                ?: throw Refusal(1201, "邀请码错误")
            invitedBy[user.id] = inviter.id
            Reply.ok(mapOf("inviterid" to inviter.id))
        }
    }
}
