/*
 * Each click adds 1000 to the fragment's virtual step count, saves the new total to MMKV, then
 * asks again for step withdrawal info.
 */
package com.synolix.walkingmoney.modules.home

import android.view.View
import com.tencent.mmkv.MMKV

/**
 * 步数添加事件
 */
class StepAddClickListener(private val fragment: HomeFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.stepVirCount = fragment.stepVirCount + 1000
        MMKV.defaultMMKV().putInt("MMKV_KEY_NEW_USER_DEFAULT_STEP_COUNT", fragment.stepVirCount)
        fragment.requestStepsWithdrawInfo()
    }
}
