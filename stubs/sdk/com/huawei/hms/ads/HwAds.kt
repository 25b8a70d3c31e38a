// Stand-in for the Huawei Ads SDK's entry (com.huawei.hms.ads.HwAds): remembers the application;
// ads here are placeholders. Only the members the app calls.
package com.huawei.hms.ads

import android.content.Context

object HwAds {

    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
