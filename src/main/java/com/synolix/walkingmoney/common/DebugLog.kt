/*
 * Wraps android.util.Log so that debug and error messages are printed only when
 * Logger.isReleaseEnable() returns true or CommonUtils.DEBUG is set. The one-argument overloads
 * log under the fixed tag, the two-argument ones under the caller's tag.
 */
package com.synolix.walkingmoney.common

import android.util.Log

object DebugLog {
    private const val TAG = "DebugLog"

    fun d(message: String) {
        if (Logger.isReleaseEnable() || CommonUtils.DEBUG) {
            Log.d(TAG, message)
        }
    }

    fun d(tag: String, message: String) {
        if (Logger.isReleaseEnable() || CommonUtils.DEBUG) {
            Log.d(tag, message)
        }
    }

    fun e(message: String) {
        if (Logger.isReleaseEnable() || CommonUtils.DEBUG) {
            Log.e(TAG, message)
        }
    }

    fun e(tag: String, message: String) {
        if (Logger.isReleaseEnable() || CommonUtils.DEBUG) {
            Log.e(tag, message)
        }
    }
}
