package com.synolix.walkingmoney.modules.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager

/**
 * 我的：用户头部（昵称、金币、余额），点击进入个人中心或登录
 */
class MeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_me, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.userHeaderLayout).setOnClickListener {
            val context = context ?: return@setOnClickListener
            if (UserManager.isLogin()) {
                startActivity(SingleTopIntent(context, PersonalCenterActivity::class.java))
            } else {
                ToLoginManager.startLoginActivity(context)
            }
        }
        refreshUserInfo()
    }

    override fun onResume() {
        super.onResume()
        refreshUserInfo()
    }

    private fun refreshUserInfo() {
        val view = view ?: return
        val userInfo = UserManager.userInfo
        view.findViewById<TextView>(R.id.nickNameTextView).text = if (UserManager.isLogin()) {
            userInfo?.nickName.orEmpty().ifEmpty { "用户${userInfo?.id ?: ""}" }
        } else {
            "点击登录"
        }
        view.findViewById<TextView>(R.id.coinsTextView).text = "金币：${UserManager.coins}"
        view.findViewById<TextView>(R.id.moneyTextView).text = "余额：${UserManager.getMoney()}元"
        val avatar = userInfo?.avatar
        if (!avatar.isNullOrBlank()) {
            Glide.with(this).load(avatar).placeholder(R.mipmap.ic_launcher).into(view.findViewById<ImageView>(R.id.avatarImageView))
        }
    }
}
