// Stand-in for the BJX ad SDK (com.pw.WinLib): loads answer on the main looper with a placeholder
// ad; a registered native ad reports it was shown and taps on it as clicks; a reward video reports
// shown, video complete and closed; a splash reports shown then closed. Only the members the app
// calls.
package com.pw

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import com.pw.us.AdInfo
import com.pw.us.Setting

object WinLib {

    const val TYPE_NATIVE = 1
    const val TYPE_REWARD_VIDEO = 3
    const val TYPE_SPLASH = 5

    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Nothing to set up: the placeholder ads need no key. */
    @JvmStatic
    fun init(application: Application, appKey: String, channel: String) {
    }

    @JvmStatic
    fun load(activity: Activity, setting: Setting) {
        handler.post {
            if (setting.adid.isEmpty()) {
                setting.adListener?.onError("empty ad id")
                setting.rewardAdListener?.onError("empty ad id")
                return@post
            }
            setting.loaded = true
            if (setting.type == TYPE_NATIVE) {
                setting.adListener?.onLoaded(AdInfo("广告", "这是一条广告", "查看详情", null, null, null), setting)
            } else {
                setting.rewardAdListener?.onLoaded(setting)
            }
        }
    }

    /** Plays a loaded reward video or splash once. */
    @JvmStatic
    fun show(activity: Activity, setting: Setting) {
        val listener = setting.rewardAdListener ?: return
        if (!setting.loaded) {
            handler.post { listener.onError("ad not loaded") }
            return
        }
        setting.loaded = false
        handler.post {
            listener.onShowed()
            if (setting.type == TYPE_REWARD_VIDEO) {
                listener.onVideoComplete()
            }
            listener.onClosed()
        }
    }

    /** Registers a native ad's shown view: reports it shown, and taps on it as clicks. */
    @JvmStatic
    fun regView(activity: Activity?, setting: Setting) {
        val listener = setting.adListener ?: return
        setting.adViewGroup?.setOnClickListener { listener.onClicked() }
        handler.post { listener.onShowed() }
    }
}
