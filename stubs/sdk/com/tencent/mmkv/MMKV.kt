// Stand-in for Tencent's MMKV (com.tencent.mmkv): its native library cannot load on the JVM.
// Keeps each MMKV id's values in a SharedPreferences file of the same name; only the members the app calls.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val prefs: SharedPreferences) : SharedPreferences by prefs {

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        private var context: Context? = null
        private val instances = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context) {
            this.context = context.applicationContext ?: context
            synchronized(instances) { instances.clear() }
        }

        @JvmStatic
        fun defaultMMKV(): MMKV = mmkvWithID("default_kv", SINGLE_PROCESS_MODE)

        @JvmStatic
        fun mmkvWithID(mmapID: String, mode: Int): MMKV {
            val ctx = context ?: throw IllegalStateException("MMKV stand-in: no context yet")
            return synchronized(instances) {
                // The mode is ignored: one private SharedPreferences file per id, so
                // MULTI_PROCESS_MODE shares nothing across processes, unlike MMKV.
                instances.getOrPut(mmapID) { MMKV(ctx.getSharedPreferences(mmapID, Context.MODE_PRIVATE)) }
            }
        }
    }

    fun putString(key: String, value: String?): MMKV = apply { prefs.edit().putString(key, value).apply() }
    fun putInt(key: String, value: Int): MMKV = apply { prefs.edit().putInt(key, value).apply() }
    fun putLong(key: String, value: Long): MMKV = apply { prefs.edit().putLong(key, value).apply() }
    fun putBoolean(key: String, value: Boolean): MMKV = apply { prefs.edit().putBoolean(key, value).apply() }

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()
    fun encode(key: String, value: Boolean): Boolean = prefs.edit().putBoolean(key, value).commit()
    fun encode(key: String, value: Long): Boolean = prefs.edit().putLong(key, value).commit()

    fun decodeString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = prefs.getBoolean(key, defaultValue)
    fun decodeLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)
}
