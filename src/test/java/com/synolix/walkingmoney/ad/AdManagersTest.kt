package com.synolix.walkingmoney.ad

import android.app.Activity
import android.widget.FrameLayout
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AdManagersTest : AppTest() {

    private val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val seen = ArrayList<String>()

    @Test
    fun aRewardVideoGrantsItsRewardAndCountsTowardsToday() {
        var ad: WPRewardVideoAd? = null
        WPRewardVideoAdManager.loadAd(object : WPRewardVideoAdLoadListener {
            override fun onSucceed(ad_: WPRewardVideoAd) { ad = ad_ }
            override fun onFailed(adPlacement: String, message: String) { seen.add("failed $message") }
        }, activity)
        waitUntil(what = "reward video") { ad != null }

        ad!!.show(object : WPRewardVideoAdListener {
            override fun onVideoComplete() { seen.add("complete") }
            override fun onRewardVerify() { seen.add("reward") }
            override fun onAdViewed() { seen.add("viewed") }
            override fun onAdClicked() {}
            override fun onAdClose() { seen.add("close") }
            override fun onAdFailed(message: String) { seen.add("failed $message") }
        }, activity)
        waitUntil(what = "reward and close") { "reward" in seen && "close" in seen }

        assertTrue(seen.none { it.startsWith("failed") })
        assertEquals(1, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0))
    }

    @Test
    fun aFeedAdLandsInItsContainerAndReportsViewed() {
        WPAdUtils.preloadAdInMainActivity(activity)
        var ad: WPExpressAd? = null
        WPExpressAdManager.loadAd(object : WPExpressAdLoadListener {
            override fun onSucceed(ad_: WPExpressAd) { ad = ad_ }
            override fun onFailed(adPlacement: String, message: String) {}
        }, activity)
        waitUntil(what = "feed ad") { ad != null }
        val container = FrameLayout(activity)
        ad!!.show(container, object : WPExpressAdListener {
            override fun onAdClicked() {}
            override fun onAdFailed(message: String) { seen.add("failed $message") }
            override fun onAdViewed() { seen.add("viewed") }
        }, activity)
        waitUntil(what = "viewed") { "viewed" in seen }

        assertEquals(1, container.childCount)
        assertTrue(seen.none { it.startsWith("failed") })
    }
}
