// Stand-in for the Huawei Ads SDK's entry (com.huawei.hms.ads.HwAds): nothing to set up, as ads
// here are placeholders. Only the members the app calls.
package com.huawei.hms.ads

import android.content.Context

object HwAds {

    /**
     * Empty in this stub; the real HwAds.init sets up the Ads SDK.
     */
    @JvmStatic
    fun init(context: Context) {
    }
}
