/*
 * Action that loads a video ad with a callback that requests step coins with false.
 */
package com.synolix.walkingmoney.modules.home

class HomeFragmentGetStepCoins(private val fragment: HomeFragment) : () -> Unit {

    override fun invoke() {
        fragment.loadVideoAd {
            fragment.getStepCoins(false)
        }
    }
}
