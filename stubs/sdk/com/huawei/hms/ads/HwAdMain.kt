// Part of the Huawei Ads SDK stand-in: runs the SDK's callbacks on the main looper, as loads and
// shows answer there.
package com.huawei.hms.ads

import android.os.Handler
import android.os.Looper

internal object HwAdMain {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        handler.post(block)
    }

    /** Error code for a load without an ad id and for a show without a loaded ad. */
    const val ERROR_INVALID_REQUEST = 1
}
