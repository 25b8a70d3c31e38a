// Stand-in for the TT ("csj", 穿山甲) ad SDK: plain placeholder ads, no network. Only the members the
// app's TT loaders (ad.vender.tt) call.
package com.bytedance.sdk.openadsdk

import android.content.Context
import android.os.Handler
import android.os.Looper

object TTAdSdk {

    // The app id given to init; null until then.
    private var appId: String? = null

    @JvmStatic
    fun init(context: Context, appId: String) {
        this.appId = appId
    }

    /**
     * Loads one ad for the slot. The answer (onLoaded with a placeholder ad, or onError) comes on
     * the main looper, never from inside this call.
     */
    @JvmStatic
    fun load(context: Context, slot: TTAdSlot, listener: TTAdListener) {
        when {
            appId == null -> post { listener.onError(TTAdSlot.ERROR_NOT_INITIALIZED, "TTAdSdk.init was not called") }
            slot.codeId.isBlank() -> post { listener.onError(TTAdSlot.ERROR_NO_CODE_ID, "empty code id") }
            else -> post { listener.onLoaded(TTAd(slot, listener)) }
        }
    }

    internal fun post(action: () -> Unit) {
        Handler(Looper.getMainLooper()).post(action)
    }
}
