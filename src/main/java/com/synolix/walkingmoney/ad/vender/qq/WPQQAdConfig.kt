package com.synolix.walkingmoney.ad.vender.qq

/**
 * VENDER is the default vender tag for the loaders in this package. The GDT SDK needs no start-up
 * call: each load names its placement id.
 */
object WPQQAdConfig {
    /**
     * Default vender of every loader in this package.
     */
    const val VENDER = "QQ"
}
