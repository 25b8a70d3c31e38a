// Stand-in for the UMeng analytics SDK (com.umeng.analytics.MobclickAgent): records custom events
// in memory and in the log instead of reporting them; only the members the app calls.
package com.umeng.analytics

import android.content.Context
import android.util.Log
import com.umeng.commonsdk.UMConfigure

object MobclickAgent {

    private val eventCounts = LinkedHashMap<String, Int>()

    /** Counts the event under "eventId:label"; events before UMConfigure.init are counted too. */
    @JvmStatic
    fun onEvent(context: Context, eventID: String, label: String) {
        val key = "$eventID:$label"
        val count = synchronized(eventCounts) {
            val n = (eventCounts[key] ?: 0) + 1
            eventCounts[key] = n
            n
        }
        Log.d("MobclickAgent", "onEvent $key #$count (init=${UMConfigure.isInit}, package=${context.packageName})")
    }
}
