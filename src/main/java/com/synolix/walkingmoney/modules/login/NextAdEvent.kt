/*
 * Event carrying an integer isReward value and a string code.
 */
package com.synolix.walkingmoney.modules.login

class NextAdEvent(val isReward: Int, val code: String) {

}
