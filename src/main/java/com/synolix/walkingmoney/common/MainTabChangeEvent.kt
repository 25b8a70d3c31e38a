package com.synolix.walkingmoney.common

/**
 * Posted by MainActivity with the selected tab position.
 */
data class MainTabChangeEvent constructor(val position: Int)
