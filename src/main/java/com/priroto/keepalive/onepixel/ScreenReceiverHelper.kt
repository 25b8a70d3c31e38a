package com.priroto.keepalive.onepixel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * 动态注册屏幕开关/解锁广播，回调给 ScreenStateListener
 */
class ScreenReceiverHelper(private val context: Context) {

    private var listener: ScreenStateListener? = null

    /**
     * Screen on and off broadcasts reach only receivers registered at runtime, not ones declared
     * in the manifest.
     */
    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_SCREEN_OFF -> listener?.onScreenOff()
                Intent.ACTION_SCREEN_ON -> listener?.onScreenOn()
                // Before setScreenReceiverListener stores a listener, every event is dropped.
                Intent.ACTION_USER_PRESENT -> listener?.onUserPresent()
            }
        }
    }

    fun setScreenReceiverListener(listener: ScreenStateListener) {
        // The listener is stored before registering, so the first broadcast already finds it.
        this.listener = listener
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_USER_PRESENT)
        }
        context.registerReceiver(screenReceiver, filter)
    }

    interface ScreenStateListener {
        fun onScreenOff()
        fun onScreenOn()
        fun onUserPresent()
    }
}
