/*
 * Pairs a checkday string with a coin amount, immutably.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class Configsign(
    val checkday: String,
    val coins: Int
)
