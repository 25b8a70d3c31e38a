/*
 * Data value of index and code; coins and imgurl have defaults, so callers may omit them.
 */
package com.synolix.walkingmoney.walk

data class LuckyDrawEvent constructor(
	val index: Int,
	val code: String,
	val coins: Int = 0,
	val imgurl: String = ""
)
