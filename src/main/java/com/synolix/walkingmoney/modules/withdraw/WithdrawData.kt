/*
 * Withdrawal option record whose enable and isSelected fields are mutable, so displayed state can
 * change in place.
 */
package com.synolix.walkingmoney.modules.withdraw

data class WithdrawData(
    val withDrawId: Int,
    val goldexplain: String,
    val checkwithdrawstatus: Int,
    val money: String,
    val coinsCost: Int,
    val newerOnly: Boolean,
    var enable: Boolean,
    var isSelected: Boolean
)
