/*
 * Hosts the slot-machine mini game screen, inflating activity_slot_machine and wiring the back
 * button to finish. The companion launcher accepts a nullable Context and launches nothing when it
 * is null. The status-bar hook applies the bar helper's defaults, with no colour or font settings.
 */
package com.synolix.walkingmoney.modules.tigermachine

import android.content.Context
import android.os.Bundle
import com.gyf.barlibrary.ImmersionBar
import com.synolix.walkingmoney.BaseActivity
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.SingleTopIntent
import kotlinx.android.synthetic.main.activity_slot_machine.*

/**
 * 老虎机小游戏
 */
class TigerMachineActivity : BaseActivity() {

    companion object {
        fun startActivity(context: Context?) {
            context?.startActivity(SingleTopIntent(context, TigerMachineActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_slot_machine)

        backBtn.setOnClickListener { finish() }
    }

    override fun setStatusBarColor() {
        ImmersionBar.with(this).init()
    }
}
