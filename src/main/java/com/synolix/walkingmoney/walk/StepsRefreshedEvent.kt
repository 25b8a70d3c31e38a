/*
 * Pairs a step count with a time; the notification manager subscribes to it to redraw its ongoing
 * notification.
 */
package com.synolix.walkingmoney.walk

data class StepsRefreshedEvent constructor(val steps: Int, val time: Long)
