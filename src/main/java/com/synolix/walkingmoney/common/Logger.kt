package com.synolix.walkingmoney.common

import android.util.Log

import com.tencent.mmkv.MMKV

/**
 * Info log gated like DebugLog: prints when the release switch (AboutActivity's hidden log button)
 * is on or CommonUtils.DEBUG is set. The switch is read once from MMKV "MMKV_KEY_SHOW_DEBUG".
 */
object Logger {
    private const val TAG = "Logger"
    // 与 AboutActivity.MMKV_KEY_SHOW_DEBUG 相同
    private const val MMKV_KEY_SHOW_DEBUG = "MMKV_KEY_SHOW_DEBUG"

    /**
     * Null until the first read. setReleaseEnable() replaces it for this process without writing
     * MMKV.
     */
    private var releaseEnable: Boolean? = null

    fun i(msg: String) {
        i(TAG, msg)
    }

    fun i(tag: String, msg: String) {
        if (isReleaseEnable() || CommonUtils.DEBUG) {
            Log.i(tag, msg)
        }
    }

    fun isReleaseEnable(): Boolean {
        // Cached after the first read, so later MMKV changes show only through setReleaseEnable().
        return releaseEnable
            ?: MMKV.defaultMMKV().getBoolean(MMKV_KEY_SHOW_DEBUG, false).also { releaseEnable = it }
    }

    fun setReleaseEnable(enable: Boolean) {
        releaseEnable = enable
    }
}
