package com.priroto.walkerpal.modules.goal

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkwhole.R
import com.priroto.walkerpal.modules.goal.data.RecordRecordInfo

class ReachGoalRecordAdapter(context: Context, data: List<RecordRecordInfo>) :
    RecyclerView.Adapter<ReachGoalRecordAdapter.ViewHolder>() {
    val data: List<RecordRecordInfo>

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val dayNum: TextView
        val coinTotal: TextView
        val peopleTotal: TextView
        val recordStatus: TextView
        val myCoin: TextView

        init {
            dayNum = itemView.findViewById(R.id.dayNum)
            coinTotal = itemView.findViewById(R.id.countTotal)
            peopleTotal = itemView.findViewById(R.id.peopleTotal)
            recordStatus = itemView.findViewById(R.id.recordStatus)
            myCoin = itemView.findViewById(R.id.myCoin)
        }
    }

    private var listener: OnItemClickListener? = null
    private var taskButtonAnimator: ValueAnimator? = null
    private var buttons: MutableSet<Button> = LinkedHashSet()


    init {
        this.data = data
        startTaskButtonAnimation()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_reach_result_record, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.dayNum.text = "${data[position].day}期"
        holder.coinTotal.text = data[position].total_prize.toString()
        holder.peopleTotal.text = data[position].reach_numner.toString()
        holder.recordStatus.text = data[position].statusstr
        val status: Int = data[position].status
        if (status == 1) {
            holder.recordStatus.setTextColor(
                WPApplication.getContext().getResources().getColor(
                    R.color.reach_goal_record_state_one
                )
            )
            holder.myCoin.text = "- -"
        } else if (status == 2) {
            holder.recordStatus.setTextColor(
                WPApplication.getContext().getResources().getColor(
                    R.color.reach_goal_record_state_two
                )
            )
            holder.myCoin.text = "- -"
        } else if (status == 3) {
            holder.recordStatus.setTextColor(
                WPApplication.getContext().getResources().getColor(
                    R.color.reach_goal_record_state_two
                )
            )
            holder.myCoin.text = data[position].get_coin.toString()
        } else if (status == 4) {
            holder.recordStatus.setTextColor(
                WPApplication.getContext().getResources().getColor(
                    R.color.reach_goal_record_state_four
                )
            )
            holder.myCoin.text = data[position].get_coin.toString()
        } else if (status == 5) {
            holder.recordStatus.setTextColor(
                WPApplication.getContext().getResources().getColor(
                    R.color.reach_goal_record_state_five
                )
            )
            holder.myCoin.text = data[position].get_coin.toString()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun startTaskButtonAnimation() {
        cancelTaskButtonAnimation()
        taskButtonAnimator = ValueAnimator.ofFloat(1f, 1.1f)
        taskButtonAnimator?.setRepeatCount(ValueAnimator.INFINITE)
        taskButtonAnimator?.setRepeatMode(ValueAnimator.REVERSE)
        taskButtonAnimator?.setDuration(800)
        taskButtonAnimator?.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            for (button in buttons) {
                button.scaleX = animation!!.getAnimatedValue() as Float
                button.scaleY = animation.getAnimatedValue() as Float
            }
        })
        taskButtonAnimator?.start()
    }

    fun cancelTaskButtonAnimation() {
        if (taskButtonAnimator != null) taskButtonAnimator!!.cancel()
        buttons.clear()
    }

    companion object {
        const val RECORD_TYPE_ONE = 1
        const val RECORD_TYPE_TWO = 2
        const val RECORD_TYPE_THREE = 3
        const val RECORD_TYPE_FOUR = 4
        const val RECORD_TYPE_FIVE = 5
    }
}
