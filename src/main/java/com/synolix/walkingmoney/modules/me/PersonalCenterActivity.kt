/*
 * Shows the signed-in user's profile as four rows: avatar, user name, invitation code and phone
 * number. The rows are taken from UserManager.userInfo when the screen is created. Data flows from
 * UserManager into PersonalCenterData items, then into PersonalCenterAdapter for a vertical
 * RecyclerView. A click on any row runs logout, whatever the row's position. logout clears the
 * login flag and the cached user state, closes the app's tracked activities and opens the splash
 * screen.
 */
package com.synolix.walkingmoney.modules.me

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.SplashActivity
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.me.view.PersonalCenterAdapter
import com.synolix.walkingmoney.modules.me.view.PersonalCenterData
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest
import com.tencent.mmkv.MMKV

class PersonalCenterActivity : BaseActivity() {


    private val request = NetworkManager.retrofit.create(UserRequest::class.java)
    /**
     * Filled once in onCreate, so the rows do not refresh if userInfo changes while the screen is
     * open.
     */
    private val personalCenterDataList = mutableListOf<PersonalCenterData>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personalcenter)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        finish()
                    }
                }
        )
        val toolbarTitle: TextView = findViewById<View>(R.id.toolbarTitle) as TextView
        toolbarTitle.text = "个人中心"
        // A null userInfo leaves the avatar argument null and the text fields as empty strings, so
        // the list still shows four rows.
        val avatarData = PersonalCenterData(
                "头像",
                "",
                true,
                false,
                UserManager.userInfo?.avatar
        )
        val usernameData = PersonalCenterData(
                "用户名",
                UserManager.userInfo?.nickName ?: "",
                true,
                false
        )
        val invitationCodeData = PersonalCenterData(
                "我的邀请码",
                UserManager.userInfo?.invitationCode ?: "",
                true,
                true
        )
        val phoneData = PersonalCenterData(
                "手机号",
                UserManager.userInfo?.phone ?: "",
                true,
                true
        )
        personalCenterDataList.add(avatarData)
        personalCenterDataList.add(usernameData)
        personalCenterDataList.add(invitationCodeData)
        personalCenterDataList.add(phoneData)

        val adapter = PersonalCenterAdapter(personalCenterDataList)
        // The position and view are ignored, so every row acts as a logout button.
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int, itemView: View) {
                logout()
            }

        })
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * Clears the persisted login flag and the in-memory user data, then closes every tracked
     * activity via removeAllActivity before launching the splash screen. The raw key string here
     * must match wherever the login flag is read.
     */
    private fun logout() {
        val myKv = MMKV.defaultMMKV()
        myKv.putBoolean("MMKV_KEY_USER_IS_LOGIN", false)
        WPApplication.Companion.instances.removeAllActivity()
        CommonUtils.clearViewRewardVideoData()
        UserManager.setUserInfo(null)
        UserManager.token = null
        // The balance is reset to 0 so a later sign-in does not start from the old total.
        UserManager.setCoins(0)
        // Adds SINGLE_TOP, NEW_TASK and CLEAR_TOP to whatever SingleTopIntent sets. If
        // WPApplication.context is null, the let yields null and a null intent is passed to
        // startActivity.
        startActivity(WPApplication.context?.let {
            SingleTopIntent(it, SplashActivity::class.java).addFlags(
                    Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        })
    }

}
