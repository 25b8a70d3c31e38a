package com.synolix.walkingmoney.modules.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.synolix.walkingmoney.Constants
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.ToLoginManager
import com.synolix.walkingmoney.common.UserManager
import com.synolix.walkingmoney.modules.invitefriends.InvitefriendsActivity
import com.synolix.walkingmoney.modules.me.view.MeAdapter
import com.synolix.walkingmoney.modules.me.view.MeData
import com.synolix.walkingmoney.modules.me.view.MeDataType
import com.synolix.walkingmoney.modules.withdraw.WithdrawActivity
import com.synolix.walkingmoney.notifcation.WalkerPalNotificationManager
import com.tencent.mmkv.MMKV

/**
 * 我的：用户头部（昵称、金币、余额），点击进入个人中心或登录；提现入口；
 * 邀请好友、赚钱攻略、关于我们、常驻通知开关
 */
class MeFragment : Fragment() {

    private val meDataList = mutableListOf<MeData>()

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
        view.findViewById<View>(R.id.withdrawTextView).setOnClickListener {
            context?.let { WithdrawActivity.startActivity(it) }
        }

        meDataList.clear()
        meDataList.add(MeData(MeDataType.INVITE_FRIEND, R.drawable.me_ic_invite, "邀请好友"))
        meDataList.add(MeData(MeDataType.EARN_STRATEGY, R.drawable.me_ic_strategy, "赚钱攻略"))
        meDataList.add(MeData(MeDataType.ABOUT, R.drawable.me_ic_about, "关于我们"))
        meDataList.add(MeData(MeDataType.ONGOING_NOTIFICATION, R.drawable.me_ic_notification, "通知栏显示步数",
            WalkerPalNotificationManager.getOngoingNotificationEnabled()))
        val adapter = MeAdapter(meDataList)
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onClick(position: Int, itemView: View) {
                onMeItemClick(adapter, position)
            }
        })
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        refreshUserInfo()
    }

    private fun onMeItemClick(adapter: MeAdapter, position: Int) {
        val context = context ?: return
        val item = meDataList[position]
        when (item.type) {
            MeDataType.INVITE_FRIEND -> InvitefriendsActivity.startActivity(context)
            MeDataType.EARN_STRATEGY -> startActivity(SingleTopIntent(context, EarnStrategyActivity::class.java))
            // 客服 QQ 由启动页从服务器的系统配置存入 MMKV
            MeDataType.ABOUT -> AboutActivity.startActivity(context,
                MMKV.defaultMMKV().getString(Constants.MMKV_CONSULT_QQ, "").orEmpty())
            MeDataType.ONGOING_NOTIFICATION -> {
                if (item.checked) {
                    WalkerPalNotificationManager.disableOngoingNotification(context)
                } else {
                    WalkerPalNotificationManager.enableOngoingNotification(context)
                }
                item.checked = WalkerPalNotificationManager.getOngoingNotificationEnabled()
                adapter.notifyItemChanged(position)
            }
            else -> {
            }
        }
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
