/*
 * Broadcast receiver that the daily repeating alarm targets; its onReceive body is empty.
 */
package com.synolix.walkingmoney.notifcation

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
    }
}
