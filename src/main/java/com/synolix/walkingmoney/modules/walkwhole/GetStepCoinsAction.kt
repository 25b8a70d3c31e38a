/*
 * When invoked, plays a video ad and afterwards requests step coins with false.
 */
package com.synolix.walkingmoney.modules.walkwhole

class GetStepCoinsAction(
    private val fragment: EarnOneFragment,
) : () -> Unit {
    override fun invoke() {
        // 加载并显示视频，结束后请求金币
        fragment.loadVideoAd {
            fragment.getStepCoins(false)
        }
    }
}
