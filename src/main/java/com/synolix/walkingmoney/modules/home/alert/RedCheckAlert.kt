/*
 * Builds a five-day check-in progress dialog from two inputs: how many days are checked in and
 * whether today is already done. Stamps cover the first four days, cumulatively. Exactly one day
 * cell gets a text label, chosen from those same inputs. When today is not yet done, that label
 * counts down videos against a daily total of 10, using a count read from MMKV. The close button
 * only dismisses, while the withdraw button dismisses and then opens WithdrawActivity.
 */
package com.synolix.walkingmoney.modules.home.alert

import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.view.BaseAlert
import com.synolix.walkingmoney.modules.withdraw.WithdrawActivity
import com.tencent.mmkv.MMKV

class RedCheckAlert(context: Context, private val todayStatus:Int = 0, private val checkdays:Int = 0) :BaseAlert(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.alert_red_check)
        // Today's count comes from the default MMKV store and defaults to 0 when the key is
        // missing.
        val todayVideoCount = MMKV.defaultMMKV().getInt("MMKV_TODAY_REWARDVIDEO_COUNT", 0)
        window?.setDimAmount(0.7f);
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        val params = window?.attributes
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.setAttributes(params)
        // Stamps add up over the days: checkdays 3 shows the first three images. Values above 4
        // still show only four, because there is no fifth image.
        if(checkdays>0) {
            findViewById<ImageView>(R.id.dayOneFinishImg).visibility = View.VISIBLE
            if(checkdays>1){
                findViewById<ImageView>(R.id.dayTwoFinishImg).visibility = View.VISIBLE
            }
            if(checkdays>2){
                findViewById<ImageView>(R.id.dayThreeFinishImg).visibility = View.VISIBLE
            }
            if(checkdays>3){
                findViewById<ImageView>(R.id.dayFourFinishImg).visibility = View.VISIBLE
            }
        }
        // When today is done, the label goes on the cell for checkdays itself, so checkdays 2
        // labels day two. Values of 0 or above 5 label no cell.
        if(todayStatus==1){
            if(checkdays==1){
                findViewById<TextView>(R.id.dayOneTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dayOneTv).text="今日已完成打卡"
            }
            if(checkdays==2){
                findViewById<TextView>(R.id.dayTwoTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dayTwoTv).text="今日已完成打卡"
            }
            if(checkdays==3){
                findViewById<TextView>(R.id.dayThreeTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dayThreeTv).text="今日已完成打卡"
            }
            if(checkdays==4){
                findViewById<TextView>(R.id.dayFourTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dayFourTv).text="今日已完成打卡"
            }
            if(checkdays==5){
                findViewById<TextView>(R.id.dayFiveTv).visibility = View.VISIBLE
                findViewById<TextView>(R.id.dayFiveTv).text="今日已完成打卡"
            }
        }else{
            // When today is not done, the label goes on the next cell, so checkdays 0 through 4
            // map to days one through five. Any other value leaves every label hidden.
            if(checkdays==0){
                findViewById<TextView>(R.id.dayOneTv).visibility = View.VISIBLE
                // The remaining count is 10 minus today's count: with 3 watched the text reads
                // 再看7个视频, and the number starts at index 2, right after the two-character prefix.
                val builder = SpannableStringBuilder("再看" + (10-todayVideoCount) + "个视频\n可完成今日打卡")
                // The colored span must cover exactly the digits. A count of 0 gives "10", two
                // characters at indices 2 to 4. A count of 1 to 9 gives a single digit, indices 2
                // to 3.
                if(todayVideoCount==0){
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }else{
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                findViewById<TextView>(R.id.dayOneTv).text=builder
            }
            // Same text and span rules as the day-one case, placed on the day-two cell.
            if(checkdays==1){
                findViewById<TextView>(R.id.dayTwoTv).visibility = View.VISIBLE
                val builder = SpannableStringBuilder("再看" + (10-todayVideoCount) + "个视频\n可完成今日打卡")
                if(todayVideoCount==0){
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }else{
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                findViewById<TextView>(R.id.dayTwoTv).text=builder
            }
            // Same rules again, for the day-three cell.
            if(checkdays==2){
                findViewById<TextView>(R.id.dayThreeTv).visibility = View.VISIBLE
                val builder = SpannableStringBuilder("再看" + (10-todayVideoCount) + "个视频\n可完成今日打卡")
                if(todayVideoCount==0){
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }else{
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                findViewById<TextView>(R.id.dayThreeTv).text=builder
            }
            // Same rules, for the day-four cell.
            if(checkdays==3){
                findViewById<TextView>(R.id.dayFourTv).visibility = View.VISIBLE
                val builder = SpannableStringBuilder("再看" + (10-todayVideoCount) + "个视频\n可完成今日打卡")
                if(todayVideoCount==0){
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }else{
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                findViewById<TextView>(R.id.dayFourTv).text=builder
            }
            // Same rules, for the day-five cell, the last one a not-done state can label.
            if(checkdays==4){
                findViewById<TextView>(R.id.dayFiveTv).visibility = View.VISIBLE
                val builder = SpannableStringBuilder("再看" + (10-todayVideoCount) + "个视频\n可完成今日打卡")
                if(todayVideoCount==0){
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        4,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }else{
                    builder.setSpan(
                        ForegroundColorSpan(context.resources.getColor(R.color.red_check_link_color)),
                        2,
                        3,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                findViewById<TextView>(R.id.dayFiveTv).text=builder
            }
        }

        // The dialog has no dismiss listener or extra state, so closing it only hides the view.
        findViewById<Button>(R.id.closeButton).setOnClickListener {
            dismiss()
        }
        // Dismisses before starting the activity, so the dialog does not stay over the withdraw
        // screen.
        findViewById<ImageView>(R.id.toWithdrawBtn).setOnClickListener {
            dismiss()
            WithdrawActivity.startActivity(context)
        }
    }
}
