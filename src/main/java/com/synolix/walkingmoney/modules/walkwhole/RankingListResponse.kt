/*
 * Ranking payload: the caller's own entry plus two ranking lists.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class RankingListResponse(val firstlist: MutableList<RankingBean>, val secondlist: MutableList<RankingBean>, val userpage: RankingBean) {
}
