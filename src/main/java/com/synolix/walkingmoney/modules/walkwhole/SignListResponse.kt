/*
 * Pairs the number of checked days with the per-day configuration list, matching
 * SignCoinsAdapter's two constructor parameters.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class SignListResponse(
    val checkdays: Int,
    val configlist: List<Configsign>
)
