/*
 * Action that loads a video ad with a callback that resets the random-coin limit and then requests
 * this bubble's random coins again with false.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View

class HomeFragmentGetRandomCoins(
    private val fragment: HomeFragment,
    private val randomCoinsBubble: View,
    private val randomCoins: HomeFragment.RandomCoins
) : () -> Unit {

    override fun invoke() {
        fragment.loadVideoAd {
            GetCoinsLimitHelper.resetLimitToGetRandomCoins()
            fragment.getRandomCoins(randomCoinsBubble, randomCoins, false)
        }
    }
}
