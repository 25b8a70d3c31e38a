/*
 * Immutable data class holding one turntable payload: daily, redeem, remaining and total counters,
 * an item list and stage pages.
 */
package com.synolix.walkingmoney.modules.turntable

/**
 * The seq field is typed Any, so it accepts any value, while itemlist and stagepagelist are
 * non-null lists.
 */
data class TurntableResponse(
    val code: String,
    val createdatetime: String,
    val daydoubletimes: Int,
    val dayredeemtimes: Int,
    val daytimes: Int,
    val id: Int,
    val inittimes: Int,
    val itemlist: List<Itemlist>,
    val lotteryday: String,
    val name: String,
    val needlogin: String,
    val redeemnumbers: Int,
    val redeemtimes: Int,
    val residuetimes: Int,
    val seq: Any,
    val showstatus: String,
    val stagepagelist: List<Stagepagelist>,
    val stagetimes: String,
    val totaltimes: Int
)
