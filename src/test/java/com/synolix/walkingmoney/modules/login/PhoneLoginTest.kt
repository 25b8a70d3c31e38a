package com.synolix.walkingmoney.modules.login

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.synolix.walkingmoney.AppTest
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.launch
import com.synolix.walkingmoney.nextStarted
import com.synolix.walkingmoney.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PhoneLoginTest : AppTest() {

    /**
     * Depth-first search for the first TextView whose whole text equals [text]. It returns null
     * when nothing matches, so a missing label fails at the caller's !!.
     */
    private fun viewWithText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) viewWithText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun phoneLoginRefusesAWrongNumberThenLogsInAndClosesTheChooser() {
        // Phone login must attach the number to this existing guest and keep its coins; the last
        // check demands exactly one user with the number.
        val guest = server.state.createUser("phone-device")
        guest.coins = 120
        UserManager.token = guest.token
        val chooser = Robolectric.buildActivity(LoginPathChooseActivity::class.java).setup().get()
        viewWithText(chooser.window.decorView, "手机号登录")!!.performClick()
        val next: Intent = nextStarted()!!
        val phoneScreen = launch<PhoneNumOperationActivity>(next)
        val phone = phoneScreen.findViewById<EditText>(R.id.phoneEditText)
        val confirm = phoneScreen.findViewById<Button>(R.id.confirmButton)

        // Ten digits, one short of the accepted number, so the refusal is local: a toast, no
        // dialog, and the server user's phone stays empty.
        phone.setText("1231234567")
        confirm.performClick()
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals("", guest.phone)

        phone.setText("13812345678")
        confirm.performClick()
        waitUntil(what = "login") { UserManager.isLogin() }

        assertEquals("13812345678", guest.phone)
        assertEquals(guest.token, UserManager.token)
        assertEquals(120, UserManager.coins)
        assertTrue(phoneScreen.isFinishing)
        // Success finishes the chooser that started the phone screen as well.
        assertTrue(chooser.isFinishing)
        assertEquals(1, server.state.users.count { it.phone == "13812345678" })
    }
}
