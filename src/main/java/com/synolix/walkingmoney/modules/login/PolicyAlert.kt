package com.synolix.walkingmoney.modules.login

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent
import com.synolix.walkingmoney.common.view.BaseAlert
import com.synolix.walkingmoney.modules.me.PrivacyPolicyActivity
import com.synolix.walkingmoney.modules.me.ServiceActivity
import com.tencent.mmkv.MMKV

/**
 * 首次启动时的服务协议与隐私政策弹窗：同意后记录到 MMKV，不同意则关闭当前页面
 */
class PolicyAlert(private val activity: Activity) : BaseAlert(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_policy)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
        // 必须明确选择同意或不同意
        setCancelable(false)

        findViewById<TextView>(R.id.serviceTextView).setOnClickListener {
            activity.startActivity(SingleTopIntent(activity, ServiceActivity::class.java))
        }
        findViewById<TextView>(R.id.privacyPolicy).setOnClickListener {
            activity.startActivity(SingleTopIntent(activity, PrivacyPolicyActivity::class.java))
        }
        findViewById<TextView>(R.id.agreeButton).setOnClickListener {
            MMKV.defaultMMKV().putBoolean(LoginPathChooseActivity.MMKV_HAS_AGREED_POLICY, true)
            dismiss()
        }
        findViewById<TextView>(R.id.disagreeButton).setOnClickListener {
            activity.finish()
            dismiss()
        }
    }
}
