/*
 * Data value holding one tab number, with equals, hashCode and copy generated.
 */
package com.synolix.walkingmoney.walk

data class TabChangeEvent constructor(val tab: Int)
