/*
 * One row of the Me list: kind, icon resource, label, switch state.
 */
package com.synolix.walkingmoney.modules.me.view

data class MeData(val type: MeDataType, val image: Int, val desc: String, var checked: Boolean = false)
