package com.synolix.walkingmoney.common

import android.os.CountDownTimer
import android.widget.TextView

import java.text.DecimalFormat

/**
 * 按照"00:00:00"的格式显示倒计时，结束时调用 onFinish
 * @param millisInFuture 总时间
 * @param countDownInterval 触发间隔
 * @param textView 需要显示的文字控件
 * @param prefixStr 显示在时间前面的文字
 * @param onFinish 倒计时结束的回调
 */
class TimeSecondCountTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView,
    val prefixStr: String,
    onFinish: (() -> Unit)? = null
) : CountDownTimer(millisInFuture, countDownInterval) {

    private val finishListener = onFinish

    override fun onTick(millisUntilFinished: Long) {
        // For example, 600000 ms shows as prefixStr followed by 00:10:00.
        textView.text = "$prefixStr${formatSeconds(millisUntilFinished)}"
    }

    override fun onFinish() {
        // With no callback given, the end of the countdown does nothing.
        finishListener?.invoke()
    }

    companion object {
        /**
         * 3723456 ms 显示为 "01:02:03"；小时不按24取余
         */
        fun formatSeconds(millis: Long): String {
            val df = DecimalFormat("00")
            // Integer division truncates, so 1999 ms shows as 00:00:01. Hours past 99 print with
            // more digits.
            val ss = millis % (1000 * 60) / 1000
            val mm = millis % (1000 * 60 * 60) / (1000 * 60)
            val hh = millis / (1000 * 60 * 60)
            return "${df.format(hh)}:${df.format(mm)}:${df.format(ss)}"
        }
    }
}
