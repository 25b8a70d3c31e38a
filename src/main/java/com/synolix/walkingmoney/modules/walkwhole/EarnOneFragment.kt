package com.synolix.walkingmoney.modules.walkwhole

/**
 * MainActivity 的首页与 modules/home 的 HomeFragment 是同一个页面
 */
typealias EarnOneFragment = com.synolix.walkingmoney.modules.home.HomeFragment
