// Stand-in for Walle/VasDolly-style channel reading (com.leon.channel.helper.ChannelReaderUtil):
// builds here carry no channel block in the APK signature, so there is no channel to read.
package com.leon.channel.helper

import android.content.Context

object ChannelReaderUtil {

    /** Returns null: no channel block is written into APKs built here; callers fall back. */
    @JvmStatic
    fun getChannel(context: Context): String? = null
}
