// Stand-in for the UMeng common SDK's configuration entry (com.umeng.commonsdk.UMConfigure):
// logs the app key and channel the app registers with; only the members the app calls.
package com.umeng.commonsdk

import android.content.Context
import android.util.Log

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    @Volatile
    var isInit = false
        private set

    @JvmStatic
    fun init(context: Context, appkey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        isInit = true
        Log.i("UMConfigure", "init appkey=$appkey channel=$channel deviceType=$deviceType package=${context.packageName}")
    }
}
