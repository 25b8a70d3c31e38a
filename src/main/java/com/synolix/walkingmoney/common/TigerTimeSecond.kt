package com.synolix.walkingmoney.common

import android.os.CountDownTimer
import android.widget.TextView

/**
 * 老虎机倒计时：按照"00:00:00"+后缀显示剩余时间，结束时调用 onFinish
 * @param suffixStr 显示在时间后面的文字，如"后再来"
 */
class TigerTimeSecond(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView,
    val suffixStr: String,
    onFinish: () -> Unit
) : CountDownTimer(millisInFuture, countDownInterval) {

    private val finishListener = onFinish

    override fun onTick(millisUntilFinished: Long) {
        // For example, 65000 ms shows as 00:01:05 followed by suffixStr.
        textView.text = "${TimeSecondCountTimer.formatSeconds(millisUntilFinished)}$suffixStr"
    }

    override fun onFinish() {
        // CountDownTimer does not call this after cancel().
        finishListener()
    }
}
