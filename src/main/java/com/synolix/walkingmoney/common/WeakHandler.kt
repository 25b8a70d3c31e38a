/*
 * Wraps Handler so queued messages reach an IHandler held only weakly, which lets the receiver be
 * garbage collected while messages are still pending.
 */
package com.synolix.walkingmoney.common

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class WeakHandler : Handler {
    interface IHandler {
        fun handleMessage(msg: Message)
    }

    private val weakReference: WeakReference<IHandler>

    constructor(handler: IHandler) : super() {
        weakReference = WeakReference<IHandler>(handler)
    }

    constructor(looper: Looper, handler: IHandler) : super(looper) {
        weakReference = WeakReference<IHandler>(handler)
    }

    override fun handleMessage(msg: Message?) {
        val handler = weakReference.get()
        // Messages that arrive after the receiver was collected, and null messages, are dropped.
        if (handler != null && msg != null) handler.handleMessage(msg)
    }
}
