/*
 * Forwards click and show events to Umeng's MobclickAgent, and silently drops the event when the
 * context is null.
 */
package com.synolix.walkingmoney.common

import android.content.Context

import com.umeng.analytics.MobclickAgent

object AppAnalytics {

    //记录click/show行为
    fun logEvent(context: Context?,eventId: String , eventValue:String) {
        context?.let {
            MobclickAgent.onEvent(it,eventId,eventValue)
        }
    }
}
