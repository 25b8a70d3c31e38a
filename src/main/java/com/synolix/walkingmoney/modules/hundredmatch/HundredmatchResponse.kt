/*
 * Gson-mapped model of the match info payload. Its data is a Hundredmatch that nests participant
 * info, the user's own info and the hourly cards.
 */
package com.synolix.walkingmoney.modules.hundredmatch

class HundredmatchResponse(data: HundredmatchResponse.Hundredmatch) : BaseDataResponse<HundredmatchResponse.Hundredmatch>(data) {
    data class Hundredmatch(
        val attendinfo: Attendinfo,
        val cards: List<Card>,
        val distrinum: Int,
        val enrolstatus: String,
        val lotterydatetime: Long,
        val myinfo: Myinfo,
        val periods: Int,
        val totalprize: Int
    )

    data class Attendinfo(
        val showstatus: String,
        val usernum: Int,
        val users: List<User>
    )

    data class User(
        val imgurl: String,
        val username: String
    )

    /**
     * status is a var because HundredmatchCardAdapter.refreshStatus rewrites it in place. hourtime
     * must start with a two-digit hour for isNow.
     */
    data class Card(
        val hourtime: String,
        var status: String
    )

    data class Myinfo(
        val cardsnum: Int,
        val imgurl: String,
        val username: String
    )
}
