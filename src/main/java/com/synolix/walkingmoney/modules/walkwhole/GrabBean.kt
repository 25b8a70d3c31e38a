/*
 * One grab record: coin count, time string, user id and name.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class GrabBean(
    val coins: Int,
    val grabdatetime: String,
    val userid: String,
    val username: String
)
