package com.synolix.walkingmoney.common

import org.robolectric.RuntimeEnvironment
import com.synolix.walkingmoney.AppTest
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserManagerTest : AppTest() {

    @Before
    fun setUp() {
        MMKV.initialize(RuntimeEnvironment.getApplication())
        // Each test starts with no token.
        UserManager.token = null
    }

    @Test
    fun tokenSurvivesRestartAndLoginNeedsTheFlag() {
        UserManager.token = "abc"
        // a restart forgets the in-memory value; MMKV still has it
        val field = UserManager::class.java.getDeclaredField("token").apply { isAccessible = true }
        // Field.set bypasses the property setter, so only the in-memory field is cleared and the
        // getter must fall back to MMKV.
        field.set(UserManager, null)
        assertEquals("abc", UserManager.token)
        assertEquals("bearer abc", UserManager.getAuthorization())

        // A stored token alone is not a login; the MMKV flag is needed too.
        assertFalse(UserManager.isLogin())
        MMKV.defaultMMKV().putBoolean(UserManager.MMKV_KEY_USER_IS_LOGIN, true)
        assertTrue(UserManager.isLogin())
        // An empty token with the flag still set counts as logged out.
        UserManager.token = ""
        assertFalse(UserManager.isLogin())
    }
}
