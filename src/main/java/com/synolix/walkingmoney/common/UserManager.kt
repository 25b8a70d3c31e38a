/*
 * Keeps the signed-in user, coins and token in memory, and through MMKV persists only the token
 * and reads a login flag. isLogin needs both a non-empty token and the stored flag, and getMoney
 * turns coins into a money string using rate.
 */
package com.synolix.walkingmoney.common

import com.tencent.mmkv.MMKV

object UserManager {

    const val MMKV_KEY_USER_IS_LOGIN = "MMKV_KEY_USER_IS_LOGIN"

    private const val MMKV_KEY_USER_LOGIN_TOKEN = "MMKV_KEY_USER_LOGIN_TOKEN"

    @get:JvmName("userInfoValue") @set:JvmName("userInfoValue") var userInfo: UserInfo? = null
    fun getUserInfo() = userInfo
    fun setUserInfo(value: UserInfo?) { userInfo = value }

    /**
     * The getter prefers the in-memory token and falls back to the MMKV copy when that is null or
     * empty; the setter updates both.
     */
    var token: String? = null
        get() {
            field?.let {
                if (it.isNotEmpty()) {
                    return field
                }
            }
            return MMKV.defaultMMKV().decodeString(MMKV_KEY_USER_LOGIN_TOKEN, null)
        }
        set(value) {
            field = value
            MMKV.defaultMMKV().putString(MMKV_KEY_USER_LOGIN_TOKEN, value)
        }

    @get:JvmName("coinsValue") @set:JvmName("coinsValue") var coins = 0
    fun getCoins() = coins
    fun setCoins(value: Int) { coins = value }

    var rate = 10000
        private set

    fun getMoney(): String {
        if (coins == 0 || rate == 0) {
            return "0"
        }
        // For example, 12345 coins at rate 10000 gives 1.2345, formatted as 1.23.
        return String.format("%.2f", (coins.toFloat() / rate))
    }

    @get:JvmName("authorizationValue") val authorization get() = getAuthorization()
    fun getAuthorization(): String {
        return "bearer $token"
    }

    @get:JvmName("isLoginValue") val isLogin get() = isLogin()
    fun isLogin(): Boolean {
        return !token.isNullOrEmpty() && MMKV.defaultMMKV().getBoolean(MMKV_KEY_USER_IS_LOGIN, false)
    }
}
