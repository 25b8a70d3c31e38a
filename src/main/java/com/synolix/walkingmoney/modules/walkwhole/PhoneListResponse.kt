/*
 * Pairs a list of Signlist entries with one Userinfo value as a response model.
 */
package com.synolix.walkingmoney.modules.walkwhole

data class PhoneListResponse(
        val signlist: List<Signlist>,
        val userinfo: Userinfo
)
