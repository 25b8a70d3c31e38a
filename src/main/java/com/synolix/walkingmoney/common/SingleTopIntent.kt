package com.synolix.walkingmoney.common

import android.content.Context
import android.content.Intent

/**
 * 打开页面时复用栈顶的同一页面（FLAG_ACTIVITY_SINGLE_TOP）
 */
class SingleTopIntent(context: Context?, cls: Class<*>) : Intent() {
    init {
        // With a null context no class is set, but the flag is still added.
        context?.let { setClass(it, cls) }
        addFlags(FLAG_ACTIVITY_SINGLE_TOP)
    }
}
