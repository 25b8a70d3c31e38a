/*
 * Pairs a lottery id with a stage number and a receive value.
 */
package com.synolix.walkingmoney.modules.turntable

data class Stagepagelist(
	val lotteryid: Int,
	val receive: Int,
	val stage: Int
)
