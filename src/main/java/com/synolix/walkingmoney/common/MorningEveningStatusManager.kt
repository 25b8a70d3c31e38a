package com.synolix.walkingmoney.common

/**
 * 早起/早睡打卡类型，作为 type 发给服务端
 */
object MorningEveningStatusManager {
    // 早起打卡
    const val MORNING_STATE = 1
    // 早睡打卡
    const val EVENING_STATE = 2
}
