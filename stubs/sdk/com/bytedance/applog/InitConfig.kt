// Stand-in for the ByteDance AppLog SDK's start-up settings (com.bytedance.applog.InitConfig);
// only the members the app calls.
package com.bytedance.applog

class InitConfig(val aid: String, val channel: String) {
    /** 0 reports to the default (domestic) address. */
    var uriConfig: Int = 0
    var isEnablePlay: Boolean = false
}
