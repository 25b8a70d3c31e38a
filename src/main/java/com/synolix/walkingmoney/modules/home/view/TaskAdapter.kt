/*
 * Binds a list of Task rows into item_task views, choosing each row's button background, label,
 * enabled state and coin visibility from its typecode, status, code and intervaltime. One
 * ValueAnimator, started at construction, pulses every Button in the shared `buttons` set.
 * onBindViewHolder adds a row's button to that set or takes it out on every bind. Daily rows with
 * a positive intervaltime get a TimeSecondCountTimer kept on the holder. The timer is cancelled at
 * the start of each bind and in onViewRecycled, so a reused view stops counting for its old row.
 * Row clicks go to the listener given through setOnItemClickListener.
 */
package com.synolix.walkingmoney.modules.home.view

import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.TimeSecondCountTimer
import com.synolix.walkingmoney.modules.home.Task

class TaskAdapter(val data: List<Task>) :
    RecyclerView.Adapter<TaskAdapter.ViewHolder>() {

    /**
     * Null until setOnItemClickListener is called; clicks before then do nothing because of the
     * safe call.
     */
    private var listener: OnItemClickListener? = null

    /**
     * One animator drives the pulse for the whole adapter; startTaskButtonAnimation replaces it.
     */
    private var taskButtonAnimator: ValueAnimator? = null

    //带缩放动画的按钮集合
    private var buttons = mutableSetOf<Button>()

    init {
        // The set is still empty here, so no button scales until a bind adds one.
        startTaskButtonAnimation()
    }

    // 创建新的ViewHolder实例
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_task, parent, false)
        return ViewHolder(view)
    }

    // 获取数据集合的大小
    override fun getItemCount() = data.size

    // 将数据绑定到ViewHolder中的视图上
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Cancels a countdown left by this holder's previous row and re-enables the row, because
        // the steps below can only disable it.
        holder.timeCountTimer?.cancel()
        holder.itemView.isEnabled = true

        val task = data[position]
        holder.taskTitle.text = task.title
        holder.taskDesc.text = task.desc
        holder.taskCoins.text = "+" + task.coins
        holder.itemView.setOnClickListener {
            // position is the value captured when the row was bound, not read again at click time.
            if (position == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.onClick(position, holder.itemView)
        }
        //先把当前按钮移出动画集合
        buttons.remove(holder.button)
        // The animator may have left this button mid-pulse at up to 1.1, so the scale is reset
        // before the button is restyled.
        holder.button.scaleX = 1f
        holder.button.scaleY = 1f
        // A typecode outside the three constants matches no branch, so the background and coin
        // visibility stay as the previous row left them.
        when (task.typecode) {
            TASK_TYPE_NEW -> {
                // Status 1, status 0 and any other status each get their own background; status 2
                // is styled again at the end of the bind.
                if (task.status == 1) {
                    holder.button.setBackgroundResource(R.drawable.ic_task_activity_bg)
                } else if (task.status == 0) {
                    holder.button.setBackgroundResource(R.drawable.ic_task_btn_finish_bg)
                } else {
                    holder.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                }

                //显示金币
                if (task.coins > 0) {
                    holder.taskCoins.visibility = View.VISIBLE
                    holder.coinIcon.visibility = View.VISIBLE
                } else {
                    holder.taskCoins.visibility = View.GONE
                    holder.coinIcon.visibility = View.GONE
                }
            }
            TASK_TYPE_DALIY -> {
                if (task.status == 1) {
                    holder.button.setBackgroundResource(R.drawable.ic_task_activity_bg)
                } else if (task.status == 0) {
                    holder.button.setBackgroundResource(R.drawable.ic_task_btn_finish_bg)
                } else {
                    holder.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                }

                // Watch-video and share rows always get the activity background, and they pulse
                // only when they have no cooldown and are not completed.
                if (task.code == TASK_CODE_WATCH_VIDEO || task.code == TASK_CODE_SHARE_FIRENDS) {
                    holder.button.setBackgroundResource(R.drawable.ic_task_activity_bg)
                    if (task.intervaltime <= 0 && task.status != 2) {
                        buttons.add(holder.button)
                    }
                }

                if (task.code == TASK_CODE_WATCH_VIDEO || task.code == TASK_CODE_SHARE_FIRENDS) {
                    holder.button.text = "立即领取"
                }

                // A positive intervaltime means a cooldown in seconds, e.g. 30 becomes 30000 ms;
                // the row stays disabled and the button looks done until the timer finishes. A
                // completed task (status 2) stays done.
                if (task.intervaltime > 0 && task.status != 2) {
                    holder.itemView.isEnabled = false
                    holder.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
                    // Ticks every 41 ms. When it finishes, it restores the row's own buttonText,
                    // the finish background and the enabled state.
                    holder.timeCountTimer = TimeSecondCountTimer(task.intervaltime * 1000L, 41L, holder.button, "") {
                        holder.button.text = data[position].buttonText
                        holder.button.setBackgroundResource(R.drawable.ic_task_btn_finish_bg)
                        holder.itemView.isEnabled = true
                    }
                    holder.timeCountTimer?.start()
                }

                //显示金币
                if (task.coins > 0) {
                    holder.taskCoins.visibility = View.VISIBLE
                    holder.coinIcon.visibility = View.VISIBLE
                } else {
                    holder.taskCoins.visibility = View.GONE
                    holder.coinIcon.visibility = View.GONE
                }
            }
            TASK_TYPE_ACTIVITY -> {
                holder.button.setBackgroundResource(R.drawable.ic_task_activity_bg)

                //显示金币
                if (task.coins > 0) {
                    holder.taskCoins.visibility = View.VISIBLE
                    holder.coinIcon.visibility = View.VISIBLE
                } else {
                    holder.taskCoins.visibility = View.GONE
                    holder.coinIcon.visibility = View.GONE
                }
                // Every activity-type row's button joins the pulsing set.
                buttons.add(holder.button)
            }
        }
        // This runs after the type branches, so it replaces any label they set; a null or blank
        // buttonText falls back to the default label.
        if (task.buttonText.isNullOrBlank()) {
            holder.button.text = "去完成"
        } else {
            holder.button.text = task.buttonText
        }

        // Applied last so a completed task overrides every branch: the row is disabled and shows
        // the done background and label.
        if (task.status == 2) {
            holder.itemView.isEnabled = false
            holder.button.setBackgroundResource(R.drawable.ic_task_btn_done_bg)
            holder.button.text = "已完成"
        }
        Glide.with(holder.itemView.context).load(task.imageUrl).into(holder.taskIcon)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Stops the countdown so its finish callback cannot re-enable or relabel a view that now
        // shows another row.
        holder.timeCountTimer?.cancel()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    // 自定义ViewHolder类，用于缓存子视图的引用
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val taskTitle: TextView = itemView.findViewById(R.id.taskTitle)
        val taskDesc: TextView = itemView.findViewById(R.id.taskDesc)
        val taskIcon: ImageView = itemView.findViewById(R.id.taskIcon)
        val taskCoins: TextView = itemView.findViewById(R.id.taskCoins)
        val coinIcon: ImageView = itemView.findViewById(R.id.coinIcon)
        val button: Button = itemView.findViewById(R.id.button)
        /**
         * Set only for daily rows with a cooldown; cancelled at the start of every bind.
         */
        var timeCountTimer: TimeSecondCountTimer? = null
    }

    /**
     * Values compared against Task.code and Task.typecode; this adapter reads only the watch-video
     * and share codes and the three type codes.
     */
    companion object {
        const val TASK_CODE_BIND_WX = "BDWXH"
        const val TASK_CODE_BIND_PHONE = "BDSJH"
        const val TASK_CODE_DOWNLOAD = "XZZLLQ"
        const val TASK_CODE_GAME = "WYXZJB"
        const val TASK_CODE_LUCKY_DRAW = "XYDCJ"
        const val TASK_CODE_INVITE_INPUT = "SRHYYQM"
        const val TASK_CODE_INVITE = "YQHY"
        const val TASK_CODE_REACH_GOAL = "DBSJL"
        const val TASK_CODE_RED_PACKET = "XRHB"
        const val TASK_CODE_TIGER = "LHJ"
        const val TASK_CODE_100YUAN = "BYDJS"
        const val TASK_CODE_SHARE_FIRENDS = "FXHYZJB"
        const val TASK_CODE_WATCH_VIDEO = "KSPZJB"
        const val TASK_CODE_WATCH_NAVEL = "KXSZJB"

        const val TASK_STEP_2000 = "ZLDD2000B"
        const val TASK_STEP_6000 = "ZLDD6000B"
        const val TASK_STEP_10000 = "ZLDD10000B"
        const val TASK_STEP_20000 = "ZLDD20000B"


        const val TASK_TYPE_NEW = "XSRW"
        const val TASK_TYPE_DALIY = "RCRW"
        const val TASK_TYPE_ACTIVITY = "HDRW"

    }

    fun startTaskButtonAnimation() {
        // Cancelling also empties the set, so after a restart buttons pulse again only once their
        // rows are bound again.
        cancelTaskButtonAnimation()

        // Runs from 1.0 to 1.1 over 1200 ms and back, without end; each frame writes the same
        // value to scaleX and scaleY of every button in the set.
        taskButtonAnimator = ValueAnimator.ofFloat(1.0f, 1.1f).apply {
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            duration = 1200
            addUpdateListener { animator ->
                buttons.forEach {
                    it.scaleX = animator.animatedValue as Float
                    it.scaleY = animator.animatedValue as Float
                }
            }
        }
        taskButtonAnimator?.start()

    }

    fun cancelTaskButtonAnimation() {
        // Buttons already scaled keep their last scale until a rebind resets it.
        taskButtonAnimator?.cancel()
        buttons.clear()
    }
}
