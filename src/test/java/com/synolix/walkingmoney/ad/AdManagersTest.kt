package com.synolix.walkingmoney.ad

import android.app.Activity
import android.app.Dialog
import android.widget.FrameLayout
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.RecordingExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAd
import com.synolix.walkingmoney.ad.express.WPExpressAdListener
import com.synolix.walkingmoney.ad.express.WPExpressAdLoadListener
import com.synolix.walkingmoney.ad.express.WPExpressAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAd
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdListener
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAd
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdLoadListener
import com.synolix.walkingmoney.ad.fullscreenvideo.WPFullScreenVideoAdPool
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdManager
import com.synolix.walkingmoney.ad.rewardvideo.WPRewardVideoAdPool
import com.synolix.walkingmoney.ad.splash.WPSplashAd
import com.synolix.walkingmoney.ad.splash.WPSplashAdListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdLoadListener
import com.synolix.walkingmoney.ad.splash.WPSplashAdPool
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXRewardVideoAdLoader
import com.synolix.walkingmoney.ad.vender.bjx.WPBJXSplashAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWExpressAdLoader
import com.synolix.walkingmoney.ad.vender.hw.WPHWFullScreenRewardVideoAdLoader
import com.synolix.walkingmoney.common.AdConfigManager
import com.synolix.walkingmoney.common.CommonShowAlert
import com.synolix.walkingmoney.modules.goal.alert.CompetitionApplySuccessAlert
import com.synolix.walkingmoney.modules.goal.alert.LoseGoalAlert
import com.synolix.walkingmoney.modules.tigermachine.alert.TigerDrawAlert
import com.synolix.walkingmoney.modules.tigermachine.alert.TigerGetChanceAlert
import com.synolix.walkingmoney.modules.walkwhole.ShoujiRewardAlert
import com.synolix.walkingmoney.poolExpressAd
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdManagersTest : AppTest() {

    /**
     * JUnit makes a new instance per test, so each test gets its own activity and an empty seen
     * list.
     */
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
        // Both callbacks are waited for; their order is not checked.
        waitUntil(what = "reward and close") { "reward" in seen && "close" in seen }

        assertTrue(seen.none { it.startsWith("failed") })
        // One shown reward video moves today's count from 0 to 1.
        assertEquals(1, MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0))
    }

    @Test
    fun aFeedAdLandsInItsContainerAndReportsViewed() {
        // Runs the preloading MainActivity does at start.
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

        // show() must add exactly one child view to the container.
        assertEquals(1, container.childCount)
        assertTrue(seen.none { it.startsWith("failed") })
    }

    private fun expressListener(name: String) = object : WPExpressAdLoadListener {
        override fun onSucceed(ad: WPExpressAd) { seen.add("$name ad") }
        override fun onFailed(adPlacement: String, message: String) { seen.add("$name failed $message") }
    }

    private fun rewardListener(name: String) = object : WPRewardVideoAdLoadListener {
        override fun onSucceed(ad: WPRewardVideoAd) { seen.add("$name ad") }
        override fun onFailed(adPlacement: String, message: String) { seen.add("$name failed $message") }
    }

    @Test
    fun aRewardVideoAskedForWhileItsPreloadRunsGoesToTheAsker() {
        val slots = AdConfigManager.rewardAdConfigList
        AdConfigManager.rewardAdConfigList = mutableListOf(slots.last()) // one slot: the preload's id is the asker's
        try {
            // loadAd is called while the preload is still in flight, so the preload's result has
            // to reach this caller.
            WPRewardVideoAdManager.preloadAd(activity)
            WPRewardVideoAdManager.loadAd(rewardListener("asker"), activity)
            waitUntil(what = "the preloaded video") { "asker ad" in seen }
        } finally {
            // Restored in finally, so a timeout does not leave later tests with one slot.
            AdConfigManager.rewardAdConfigList = slots
        }
    }

    @Test
    fun aSecondFeedAdRequestDuringALoadLeavesTheFirstItsAd() {
        WPExpressAdManager.preloadAd(activity)
        WPExpressAdManager.loadAd(expressListener("first"), activity)
        WPExpressAdManager.loadAd(expressListener("second"), activity)
        waitUntil(what = "first caller's ad") { "first ad" in seen }
        // Both callers are told "adLoaders is loading" at once. The first caller still gets the
        // preloaded ad, and the order in seen is part of what is checked.
        assertEquals(listOf("first failed adLoaders is loading", "second failed adLoaders is loading", "first ad"), seen)
    }

    @Test
    fun pooledAdsOlderThanThirtyMinutesAreNotHandedOut() {
        // 31 minutes is one minute past the 30-minute age at which each pool stops handing out an
        // ad.
        val old = System.currentTimeMillis() - 31 * 60 * 1000L
        val reward = WPRewardVideoAdPool().apply {
            addAd(object : WPRewardVideoAd("r", "test", old) { override fun show(listener: WPRewardVideoAdListener, activity: Activity) {} })
        }
        val splash = WPSplashAdPool().apply {
            addAd(object : WPSplashAd("s", "test", old) { override fun show(container: android.view.ViewGroup, listener: WPSplashAdListener) {} })
        }
        val fullScreen = WPFullScreenVideoAdPool().apply {
            addAd(object : WPFullScreenVideoAd("f", "test", old) { override fun show(listener: WPFullScreenVideoAdListener, activity: Activity?) {} })
        }
        assertEquals(null, reward.popAd())
        assertEquals(null, splash.popAd())
        assertEquals(null, fullScreen.popAd())
    }

    @Test
    fun huaweiFeedAdShowsInAnOrdinaryContainerAndItsFullScreenAdReportsToItsListener() {
        val app = RuntimeEnvironment.getApplication()
        var feed: WPExpressAd? = null
        WPHWExpressAdLoader(app).loadAd("hw_feed", object : WPExpressAdLoadListener {
            override fun onSucceed(ad: WPExpressAd) { feed = ad }
            override fun onFailed(adPlacement: String, message: String) { seen.add("failed $message") }
        }, activity)
        waitUntil(what = "feed ad") { feed != null }
        val container = FrameLayout(activity)
        feed!!.show(container, object : WPExpressAdListener {
            override fun onAdClicked() {}
            override fun onAdFailed(message: String) { seen.add("failed $message") }
            override fun onAdViewed() {}
        }, activity)
        assertEquals("广告", container.findViewById<TextView>(R.id.ad_title).text.toString())

        var video: WPFullScreenVideoAd? = null
        WPHWFullScreenRewardVideoAdLoader(app).loadAd("hw_full", object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) { video = ad }
            override fun onFailed(adid: String, message: String) { seen.add("failed $message") }
        }, activity)
        waitUntil(what = "full-screen ad") { video != null }
        video!!.show(object : WPFullScreenVideoAdListener {
            override fun onAdViewed() { seen.add("viewed") }
            override fun onAdClicked() {}
            override fun onSkippedVideo() {}
            override fun onVideoComplete() {}
            override fun onAdClose() { seen.add("close") }
            override fun onAdFailed(message: String) { seen.add("failed $message") }
        }, activity)
        waitUntil(what = "closed") { "close" in seen }
        // Exactly viewed then close, with no failure in between.
        assertEquals(listOf("viewed", "close"), seen)
    }

    @Test
    fun aLoadThatFailsIsReportedToItsCaller() {
        val app = RuntimeEnvironment.getApplication()
        // the stand-in SDKs refuse a request without an ad id
        WPHWExpressAdLoader(app).loadAd("", expressListener("hw feed"), activity)
        WPHWFullScreenRewardVideoAdLoader(app).loadAd("", object : WPFullScreenVideoAdLoadListener {
            override fun onSucceed(ad: WPFullScreenVideoAd) { seen.add("hw full ad") }
            override fun onFailed(adid: String, message: String) { seen.add("hw full failed") }
        }, activity)
        WPBJXRewardVideoAdLoader(app).loadAd("", rewardListener("bjx reward"), activity)
        WPBJXSplashAdLoader(app).loadAd("", object : WPSplashAdLoadListener {
            override fun onSucceed(ad: WPSplashAd) { seen.add("bjx splash ad") }
            override fun onFailed(adPlacement: String, message: String) { seen.add("bjx splash failed") }
        }, activity)

        // The four loaders report in any order, so the names are sorted before comparing.
        waitUntil(what = "four failures") { seen.size == 4 }
        // substringBefore drops the message, leaving the loader name.
        assertEquals(listOf("bjx reward", "bjx splash", "hw feed", "hw full"), seen.map { it.substringBefore(" failed") }.sorted())
    }

    @Test
    fun feedAdDialogsReleaseTheirAdWhenDismissed() {
        val dialogs = listOf<() -> Dialog>(
            { CommonShowAlert(activity, 10, 1, "desc", "content", "ok", "test") },
            { LoseGoalAlert(activity) },
            { CompetitionApplySuccessAlert(activity, "1", 1, 0L, 0L, "") },
            { TigerDrawAlert(activity, 10, 1) },
            { TigerGetChanceAlert(activity, 1) },
            { ShoujiRewardAlert(activity, 1, "prize", 1) }
        )
        for (make in dialogs) {
            val ad = RecordingExpressAd()
            // The pool holds exactly this ad, so the dialog's feed ad must be this one.
            poolExpressAd(ad)
            val dialog = make()
            dialog.ownerActivity = activity
            dialog.show()
            waitUntil(what = "ad in ${dialog.javaClass.simpleName}") { ad.shown }
            dialog.dismiss()
            // Only the dismissal can set destroyed, so each dialog must release its own ad.
            waitUntil(what = "${dialog.javaClass.simpleName} releases its ad") { ad.destroyed }
        }
    }
}
