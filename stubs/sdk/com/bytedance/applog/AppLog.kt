// Stand-in for the ByteDance AppLog analytics SDK (com.bytedance.applog.AppLog): keeps the start-up
// config to the log instead of reporting; only the members the app calls.
package com.bytedance.applog

import android.content.Context
import android.util.Log

object AppLog {

    private var logEnabled = false

    @JvmStatic
    fun setEnableLog(enable: Boolean) {
        logEnabled = enable
    }

    @JvmStatic
    fun init(context: Context, config: InitConfig) {
        if (logEnabled) {
            Log.i("AppLog", "init aid=${config.aid} channel=${config.channel} uriConfig=${config.uriConfig} " +
                "enablePlay=${config.isEnablePlay} package=${context.packageName}")
        }
    }
}
