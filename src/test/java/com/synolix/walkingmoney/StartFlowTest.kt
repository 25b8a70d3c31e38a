package com.synolix.walkingmoney

import androidx.viewpager.widget.ViewPager
import com.synolix.walkingmoney.common.UserManager
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartFlowTest : AppTest() {

    @Before
    fun agreed() {
        MMKV.defaultMMKV().putBoolean("MMKV_HAS_AGREED_POLICY", true)
        // No token, so the splash has to register the device as a guest.
        UserManager.token = null
    }

    @After
    fun adsBackOn() {
        // Shared server config is set back for later tests.
        server.config.adsEnabled = true
    }

    @Test
    fun freshInstallBecomesAGuestAndLandsOnTheMainScreen() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val main = followTo(MainActivity::class.java)

        val token = UserManager.token
        assertFalse(token.isNullOrEmpty())
        assertNotNull(server.state.userByToken(token!!))
        // A guest holds a token but does not count as logged in.
        assertFalse(UserManager.isLogin())
        // The main screen has 3 pages; the audit screen has 4.
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }

    @Test
    fun withAdsOffTheAppLandsInTheAuditScreen() {
        server.config.adsEnabled = false
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val audit = followTo(MainAuditActivity::class.java)

        assertEquals(4, audit.findViewById<ViewPager>(R.id.viewPager).adapter!!.count)
    }
}
