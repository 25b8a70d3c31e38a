/*
 * Hosts the scratch-card mini game screen: it inflates activity_guaguaka and only wires the back
 * button to finish. Callers launch it through the companion's startActivity, which builds the
 * intent with SingleTopIntent. setStatusBarColor overrides the base hook with dark status-bar text
 * on a #FF3D58 bar that fits system windows.
 */
package com.synolix.walkingmoney.modules.scratchcard

import android.content.Context
import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent
import kotlinx.android.synthetic.main.activity_guaguaka.*

/**
 * 刮刮卡小游戏
 */
class GuaguakaActivity: BaseActivity() {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(SingleTopIntent(context, GuaguakaActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guaguaka)
        backBtn.setOnClickListener { finish() }
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this)
            .fitsSystemWindows(true)
            .statusBarDarkFont(true)
            .statusBarColor("#FF3D58")
            .init()
    }
}
