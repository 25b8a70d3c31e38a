package com.synolix.walkingmoney.common

import com.tencent.mmkv.MMKV

object UserManager {

    const val MMKV_KEY_USER_IS_LOGIN = "MMKV_KEY_USER_IS_LOGIN"

    private const val MMKV_KEY_USER_LOGIN_TOKEN = "MMKV_KEY_USER_LOGIN_TOKEN"

    var userInfo: UserInfo? = null

    /**
     * The in-memory value is used only when it is non-null and non-empty. Otherwise the token is
     * reloaded from MMKV, so a token saved before a restart is still found.
     */
    var token: String? = null
        get() {
            field?.let {
                if (it.isNotEmpty()) {
                    return field
                }
            }
            val encodeString = MMKV.defaultMMKV().decodeString(MMKV_KEY_USER_LOGIN_TOKEN, null)
            return encodeString
        }
        set(value) {
            // Writes through to MMKV, so assigning null or an empty string also replaces the
            // stored token.
            field = value
            MMKV.defaultMMKV().putString(MMKV_KEY_USER_LOGIN_TOKEN, value)
        }

    var coins = 0

    var rate = 10000
        private set

    /**
     * The balance is coins divided by rate, with two decimals. For example, 25000 coins at rate
     * 10000 gives "2.50". The zero check also guards against dividing by a zero rate.
     */
    fun getMoney(): String {
        if (coins == 0 || rate == 0) {
            return "0"
        }
        // String.format uses the default locale, so some locales print a comma as the decimal
        // separator.
        return String.format("%.2f", (coins.toFloat() / rate))
    }

    fun getAuthorization(): String {
        return "bearer $token"
    }

    /**
     * A stored token alone is not enough. The MMKV login flag must also be true.
     */
    fun isLogin(): Boolean {
        return !token.isNullOrEmpty() && MMKV.defaultMMKV().getBoolean(MMKV_KEY_USER_IS_LOGIN, false)
    }
}
