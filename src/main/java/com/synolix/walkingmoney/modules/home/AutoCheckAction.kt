/*
 * Lets code that needs a no-argument function run the fragment's autoCheck(1).
 */
package com.synolix.walkingmoney.modules.home

/**
 * 以参数 1 触发 autoCheck
 */
class AutoCheckAction(private val fragment: HomeFragment) : () -> Unit {
    override fun invoke() {
        fragment.autoCheck(1)
    }
}
