/*
 * Holds one day's sign entry; SignPhoneAdpter reads dayorder, signflag and bigtype.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class Signlist(
    val count: Double,
    val current: Int,
    val day: String,
    val dayorder: Int,
    val name: String,
    val signflag: Int,
    val type: Int,
    val bigtype: Int
)
