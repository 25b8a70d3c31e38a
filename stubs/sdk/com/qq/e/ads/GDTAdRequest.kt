// Stand-in for the GDT ("gdt") ad SDK: what to load (ad format and placement id).
package com.qq.e.ads

class GDTAdRequest(val type: Int, val posId: String) {
    companion object {
        const val TYPE_NATIVE_EXPRESS = 1
        const val TYPE_REWARD_VIDEO = 2
        const val TYPE_FULL_SCREEN_VIDEO = 3

        const val ERROR_NO_POS_ID = 5001
        const val ERROR_WRONG_FORMAT = 5002
        const val ERROR_ALREADY_SHOWN = 5003
    }
}
