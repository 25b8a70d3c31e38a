/*
 * Counts down and writes the remaining time to a TextView on every tick, as the prefix followed by
 * hours:minutes:seconds:milliseconds.
 */
package com.synolix.walkingmoney.common.view

import android.os.CountDownTimer
import android.widget.TextView

import java.text.DecimalFormat

/**
 * 按照"00:00:00:000"的格式显示倒计时
 * @param millisInFuture 总时间
 * @param countDownInterval 触发间隔
 * @param textView 需要显示的文字控件
 * @param prefixStr 显示在时间前面的文字
 */
class PeterTimeCountTimer(
    millisInFuture: Long,
    countDownInterval: Long,
    private val textView: TextView,
    val prefixStr: String
) : CountDownTimer(millisInFuture, countDownInterval) {


    override fun onTick(millisUntilFinished: Long) {
        val df = DecimalFormat("00") // 时、分、秒的格式
        val df3 = DecimalFormat("000") // 毫秒的格式
        // For example, 3723456 ms left gives sse 456, ss 3, mm 2 and hh 1, shown as 01:02:03:456;
        // hours are not wrapped, so 100 h or more prints three digits.
        val sse = millisUntilFinished % 1000     // 毫秒
        val ss = millisUntilFinished % (1000 * 60) / 1000    // 秒
        val mm = millisUntilFinished % (1000 * 60 * 60) / (1000 * 60)   // 分
        val hh = millisUntilFinished / (1000 * 60 * 60)

        val formatStr =
            "$prefixStr${df.format(hh)}:${df.format(mm)}:${df.format(ss)}:${df3.format(sse)}"
        textView.text = formatStr
    }

    /**
     * Nothing happens here, so the text keeps the value from the last tick.
     */
    override fun onFinish() {

    }
}
