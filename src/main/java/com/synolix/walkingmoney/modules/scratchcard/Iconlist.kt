/*
 * Pairs an icon value with a selected value, one entry of ScratchcardResponse.iconlist.
 */
package com.synolix.walkingmoney.modules.scratchcard

data class Iconlist(
    val icon: Int,
    val selected: Int
)
