/*
 * Holds one ranking entry: user identity, step count, coin list and grab entries.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class RankingBean(
        val begrab: Int,
        val coinslist: List<Int>,
        val grablist: List<GrabBean>,
        val imgurl: String,
        val me: String,
        val realuserid: String,
        val steps: Int,
        val userid: String,
        val username: String,
        var userorder: Int
)
