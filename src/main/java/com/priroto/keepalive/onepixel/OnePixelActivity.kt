package com.priroto.keepalive.onepixel

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity

import java.lang.ref.WeakReference

/**
 * 锁屏时显示的 1 像素透明页面，让进程保持前台优先级；亮屏时 stopSelf 关闭
 */
class OnePixelActivity : Activity() {

    companion object {
        /**
         * Weak, so the companion never keeps a destroyed activity alive. It holds only the most
         * recently created instance.
         */
        private var instance: WeakReference<OnePixelActivity>? = null

        fun startSelf(context: Context) {
            val intent = Intent(context, OnePixelActivity::class.java)
            // NEW_TASK is required when the context is not an activity, such as a service or
            // receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        fun stopSelf() {
            val activity = instance?.get()
            if (activity != null && !activity.isFinishing) {
                activity.finish()
            }
            // Cleared even when the activity was already finishing, so a second stopSelf does
            // nothing.
            instance = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 左上角 1×1 像素的窗口
        val params = window.attributes
        params.gravity = Gravity.START or Gravity.TOP
        params.x = 0
        params.y = 0
        params.width = 1
        params.height = 1
        window.attributes = params
        instance = WeakReference(this)
    }

    override fun onDestroy() {
        // Identity check: a newer instance may already have replaced this one, and its reference
        // must stay.
        if (instance?.get() === this) {
            instance = null
        }
        super.onDestroy()
    }
}
