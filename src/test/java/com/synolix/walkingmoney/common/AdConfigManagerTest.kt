package com.synolix.walkingmoney.common

import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.server.AdConfig
import com.synolix.walkingmoney.server.AdId
import com.synolix.walkingmoney.server.AdType
import com.synolix.walkingmoney.waitUntil
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AdConfigManagerTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()
    private val serverSlots = server.config.adConfig

    @After
    fun serverSlotsBack() {
        server.config.adConfig = serverSlots
    }

    /**
     * Each call picks the next slot and adds one to its todayUsedCount.
     */
    private fun nextSplash() = AdConfigManager.getAdplacementInfo("AD_PLACEMENT_SPLASH").adid

    @Test
    fun rotationTakesUnusedThenDueThenLongestIdleAndCountsRestartEachDay() {
        // assets/config.json: kp = csj_splash_01, bjx_splash_01 (30 s apart, 20 a day)
        assertEquals("csj_splash_01", nextSplash())
        assertEquals("bjx_splash_01", nextSplash())

        val (csj, bjx) = AdConfigManager.splashAdConfigList
        val now = System.currentTimeMillis()
        // csj has been idle 60 s but has used up today's count.
        csj.lastLoadTime = now - 60_000
        csj.todayUsedCount = csj.maxtimes
        // bjx was last loaded 31 s ago, past its 30 s interval, so it is due and picked first.
        bjx.lastLoadTime = now - 31_000
        assertEquals("bjx_splash_01", nextSplash())
        // bjx just used, csj used up for today: the one idle longest.
        assertEquals("csj_splash_01", nextSplash())
        // 2 = the first call plus this one.
        assertEquals(2, bjx.todayUsedCount)

        // Moving csj's stored time back a day makes init treat its count as yesterday's and reset
        // it to 0. bjx keeps 2.
        MMKV.defaultMMKV().putLong("MMKV_ADCODE_TIMEPRE_csj_splash_01", now - 24 * 3600 * 1000L)
        AdConfigManager.init(app)
        val (csjNow, bjxNow) = AdConfigManager.splashAdConfigList
        assertEquals(0, csjNow.todayUsedCount)
        assertEquals(2, bjxNow.todayUsedCount)
    }

    @Test
    fun aNewerServerConfigIsStoredAndAnEqualOneOnlyApplied() {
        val stored = File(app.filesDir, "walkingmoney/config.json")
        AdConfigManager.checkAdConfigUpdate(app)
        // Waits until the server's ids replace the bundled ones.
        waitUntil(what = "server slots") { AdConfigManager.rewardAdConfigList[0].adid.startsWith("server_") }

        assertEquals(listOf("server_csj_jlsp", "server_gdt_jlsp", "server_bjx_jlsp", "server_hw_jlsp"),
            AdConfigManager.rewardAdConfigList.map { it.adid })
        assertEquals("server_csj_kp", AdConfigManager.splashAdConfigList[0].adid)
        // The newer version "server-1" is written to the config file.
        assertTrue(stored.readText().contains("\"server-1\""))

        // The same version "server-1" with a single xxl slot: it is applied in memory, the file is
        // not rewritten, and the splash slots stay as they were.
        server.config.adConfig = AdConfig("server-1", listOf(AdType("xxl", 0, listOf(AdId("gdt", 5, 10, "server_gdt_xxl_2")))))
        AdConfigManager.checkAdConfigUpdate(app)
        waitUntil(what = "equal version applied") { AdConfigManager.expressAdConfigList.singleOrNull()?.adid == "server_gdt_xxl_2" }
        assertFalse(stored.readText().contains("server_gdt_xxl_2"))
        assertEquals("server_csj_kp", AdConfigManager.splashAdConfigList[0].adid)
    }
}
