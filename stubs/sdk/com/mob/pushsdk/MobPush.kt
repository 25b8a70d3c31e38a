// Stand-in for the MobTech push SDK (com.mob.pushsdk.MobPush): keeps the device's push tags in
// memory; no push service here. Only the members the app calls.
package com.mob.pushsdk

import android.util.Log

object MobPush {

    private val tags = LinkedHashSet<String>()

    @JvmStatic
    fun addTags(tags: Array<String>) {
        val all = synchronized(this.tags) {
            this.tags.addAll(tags)
            this.tags.toList()
        }
        Log.i("MobPush", "tags: $all")
    }
}
