/*
 * One personal-center row; a non-blank image enables the avatar load.
 */
package com.synolix.walkingmoney.modules.me.view

data class PersonalCenterData(
    val title: String,
    val desc: String,
    val showBottomLine: Boolean,
    val showBottomDivision: Boolean,
    var image: String? = null
)
