/*
 * Immutable data holder of integer counters, limits and flags plus two Double counts, with no
 * behaviour beyond data-class equality and copying.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class Userinfo(
    val daycanredeemtimes: Int,
    val daydirecttimes: Int,
    val dayfreetimes: Int,
    val dayredeemtimes: Int,
    val dayresiduetimes: Int,
    val papercount: Double,
    val papercountlimit: Int,
    val phonechipcount: Double,
    val phonechipcountlimit: Int,
    val userid: Int,
    val vipcard: Int,
    val signflag: Int
)
