/*
 * Action that loads a video ad with a callback that claims the given task's coins with 1.
 */
package com.synolix.walkingmoney.modules.home

class HomeFragmentGetTaskCoins(private val fragment: HomeFragment, private val task: Task) : () -> Unit {

    override fun invoke() {
        fragment.loadVideoAd {
            fragment.getTaskCoins(task, 1)
        }
    }
}
