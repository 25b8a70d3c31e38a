// Stand-in for the TT ("csj") ad SDK: what to load (ad format and code id).
package com.bytedance.sdk.openadsdk

class TTAdSlot(val type: Int, val codeId: String) {
    companion object {
        const val TYPE_SPLASH = 1
        const val TYPE_EXPRESS = 2
        const val TYPE_REWARD_VIDEO = 3
        const val TYPE_FULL_SCREEN_VIDEO = 4

        const val ERROR_NOT_INITIALIZED = 40000
        const val ERROR_NO_CODE_ID = 40001
        const val ERROR_WRONG_FORMAT = 40002
        const val ERROR_ALREADY_SHOWN = 40003
    }
}
