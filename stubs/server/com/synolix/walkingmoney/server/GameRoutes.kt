// Stand-in backend: game centre coins for play time (TaskRequest.fetchCMGameCoins).
package com.synolix.walkingmoney.server

object GameRoutes {

    /** Coins paid per minute played. */
    @Volatile var coinsPerMinute = 10

    fun install(server: StandInServer) {
        // 按游戏时长领取金币: duration in seconds → rewardcoins, and coins = the user's new total.
        server.route("POST", "/app/makemoneycmgame/fetchcmgamecoins") { call ->
            val user = call.requireUser()
            val seconds = call.intParam("duration")
            if (seconds <= 0) throw Refusal(400, "参数错误duration")
            val reward = seconds * coinsPerMinute / 60
            user.coins += reward
            Reply.ok(mapOf("rewardcoins" to reward, "coins" to user.coins))
        }
    }
}
