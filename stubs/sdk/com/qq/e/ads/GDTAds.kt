// Stand-in for the GDT ("gdt", 优量汇/广点通) ad SDK: plain placeholder ads, no network. Only the
// members the app's QQ loaders (ad.vender.qq) call.
package com.qq.e.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object GDTAds {

    /**
     * Loads one ad for the request. The answer (onLoaded with a placeholder ad, or onError) comes
     * on the main looper, never from inside this call.
     */
    @JvmStatic
    fun load(context: Context, request: GDTAdRequest, listener: GDTAdListener) {
        if (request.posId.isBlank()) {
            post { listener.onError(GDTAdRequest.ERROR_NO_POS_ID, "empty placement id") }
        } else {
            post { listener.onLoaded(GDTAd(request, listener)) }
        }
    }

    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
