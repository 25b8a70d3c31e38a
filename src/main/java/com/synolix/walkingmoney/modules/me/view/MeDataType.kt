/*
 * Kinds of Me list rows; only ONGOING_NOTIFICATION gets a switch.
 */
package com.synolix.walkingmoney.modules.me.view

enum class MeDataType {
    INVITE_FRIEND,
    SIGN_IN_REMIND,
    EARN_STRATEGY,
    ABOUT,
    QQ_GROUP,
    ONGOING_NOTIFICATION
}
