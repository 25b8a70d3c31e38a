package com.synolix.walkingmoney.modules.scratchcard

/**
 * 刮刮卡响应数据
 */
data class ScratchcardResponse(
    val coins: Int,
    val display: Int,
    val first: Int,
    val icon: Int,
    val iconlist: List<Iconlist>,
    val inittimes: Int,
    val isdouble: String,
    val lotteryitemid: Int,
    val maxcoins: Int,
    val residuetimes: Int,//游戏剩余次数
    val win: Int  //玩家是否中奖
)
