/*
 * An immutable record of one turntable item, with its counters, its probability and its stage
 * entries, while numberlist stays untyped.
 */
package com.synolix.walkingmoney.modules.turntable

data class Itemlist(
    val code: String,
    val coins: Int,
	val dayredeemtimes: Int,
	val id: Int,
	val info: String,
	val isdouble: Int,
	val lotteryid: Int,
	val name: String,
	val numberlist: Any,
	val probability: Int,
	val redeemtimes: Int,
	val residuetimes: Int,
	val seq: Int,
	val stagepagelist: List<Stagepagelist>,
	val totaltimes: Int
)
