/*
 * Tracks a daily cap on random coin rewards in MMKV storage, kept as a running total plus the time
 * of the last award. Callers check isLimitToGetRandomCoins before calling addTodayGetRandomCoins,
 * because only the check clears a total left over from an earlier day.
 */
package com.synolix.walkingmoney.modules.home

import android.text.format.DateUtils

import com.tencent.mmkv.MMKV

object GetCoinsLimitHelper {

    private const val MMKV_TODAY_GOT_RANDOM_COINS = "MMKV_TODAY_GOT_RANDOM_COINS"
    private const val MMKV_LAST_GOT_RANDOM_COINS_TIME = "MMKV_LAST_GOT_RANDOM_COINS_TIME"

    fun isLimitToGetRandomCoins(coins: Int): Boolean {
        if (!DateUtils.isToday(MMKV.defaultMMKV().getLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, 0))) {
            resetLimitToGetRandomCoins()
        }
        val todayGotCoins = MMKV.defaultMMKV().getInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        // With 150 already earned, 60 more gives 210 > 200, so this returns true; reaching exactly
        // 200 is still allowed.
        return coins + todayGotCoins > getRandomCoinsCountLimit()
    }

    fun resetLimitToGetRandomCoins() {
        MMKV.defaultMMKV().putInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        MMKV.defaultMMKV().putLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, 0)
    }

    fun addTodayGetRandomCoins(coins: Int) {
        val todayGotCoins = MMKV.defaultMMKV().getInt(MMKV_TODAY_GOT_RANDOM_COINS, 0)
        MMKV.defaultMMKV().putInt(MMKV_TODAY_GOT_RANDOM_COINS, todayGotCoins + coins)
        // Stamping the current time marks the total as today's, so the next check keeps it instead
        // of resetting it.
        MMKV.defaultMMKV().putLong(MMKV_LAST_GOT_RANDOM_COINS_TIME, System.currentTimeMillis())
    }

    fun getOnceStepsWithdrawLimit(): Int {
        return 2000
    }

    fun getRandomCoinsCountLimit(): Int {
        return 200
    }
}
