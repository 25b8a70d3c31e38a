/*
 * Immutable item entry with coinsid, count, name, type and bigtype.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class ItemPhoneBean(
    val coinsid: Int,
    val count: Int,
    val name: String,
    val type: Int,
    val bigtype: Int
)
