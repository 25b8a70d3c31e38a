/*
 * Holds one withdrawal row as display-ready strings filled in by the history screen.
 */
package com.synolix.walkingmoney.modules.withdraw

data class WithdrawRecordData(
    val title: String,
    val date: String,
    val money: String,
    val operation: String
)
