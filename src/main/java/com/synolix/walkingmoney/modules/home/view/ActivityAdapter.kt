/*
 * Binds ActivityBean entries to RecyclerView cells of equal width, each with a title and an
 * animated icon. Taps are reported through OnItemClickListener with the entry's activityId.
 * setCheckInTitle stores a check-in state, rewrites the check-in entry's title in the shared data
 * list and refreshes the list. onBindViewHolder then colors that entry's title from the stored
 * state. refreshCount sets the cell width from the list size; until it is called, every cell uses
 * the starting width of 200.
 */
package com.synolix.walkingmoney.modules.home.view

import android.graphics.drawable.AnimationDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.modules.home.ActivityBean

class ActivityAdapter(val context: FragmentActivity, val data: List<ActivityBean>) :
        RecyclerView.Adapter<ActivityAdapter.ViewHolder>() {

    /**
     * Activity ids are compared with ActivityBean.activityId. The check-in states are the values
     * that setCheckInTitle accepts.
     */
    companion object {
        const val ACTIVITY_CHECKIN_ID = 0
        const val ACTIVITY_LUCKY = 1
        const val ACTIVITY_TIGER = 2
        const val ACTIVITY_MORNING_EVENING = 3
        const val ACTIVITY_REAWRD_100 = 4
        const val ACTIVITY_REACH_GOAL = 5
        const val ACTIVITY_DRINK_WATER = 6
        const val ACTIVITY_IDIOM = 7
        const val ACTIVITY_GUN = 8

        const val ACTIVITY_XIAOXIAO = 9

        const val CHECKIN_STATE_NO = 0
        const val CHECKIN_STATE_CHECKED_NO_DOUBLE = 1
        const val CHECKIN_STATE_CHECKED = 2

    }


    private var listener: OnItemClickListener? = null
    private var buttons: MutableSet<ImageView> = mutableSetOf()
    /**
     * Holds the last state passed to setCheckInTitle, starting as CHECKIN_STATE_NO.
     */
    private var currentCheckType = 0
    private var singleCellWidth: Int = 200

    init {
        val defaultWidth = CommonUtils.getScreenWidth() / 5
    }

    fun refreshCount() {

        if (data.isNotEmpty()) {
            // With a screen width of 1080 and six entries, each cell is 1080*2/9 = 240. With three
            // entries, each cell is 1080/4 = 270. Multiplying before dividing keeps the integer
            // result exact.
            singleCellWidth = if (data.size >= 5) {
                CommonUtils.getScreenWidth() * 2 / 9
            } else {
                CommonUtils.getScreenWidth() / 4
            }
        } else {
            singleCellWidth = CommonUtils.getScreenWidth() / 5
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_activity, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.activityTitle.text = data[position].activityTitle

        // The width is set on every bind because holders are reused between positions.
        holder.cellContainer.layoutParams.width = singleCellWidth

        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                // Passes the entry's activityId, not its position, together with the tapped view.
                listener?.onClick(data[position].activityId, holder.itemView)
            }
        }

        // Every drawableId must refer to an animation drawable, because the cast below throws on
        // any other drawable.
        holder.activityIcon.setImageResource(data[position].drawableId)
        (holder.activityIcon.drawable as AnimationDrawable).start()

        // Resets the title color first, so a reused holder does not keep the orange title from the
        // check-in entry.
        holder.activityTitle.setTextColor(context.resources.getColor(R.color.activity_color_normal))

        if (data[position].activityId == ACTIVITY_CHECKIN_ID) {
            // Only CHECKIN_STATE_NO turns the title orange. Both checked states and any unknown
            // value keep the normal color.
            when (currentCheckType) {
                CHECKIN_STATE_NO -> {
                    holder.activityTitle.setTextColor(context.resources.getColor(R.color.orange))
                }
                CHECKIN_STATE_CHECKED_NO_DOUBLE -> {
                    holder.activityTitle.setTextColor(context.resources.getColor(R.color.activity_color_normal))
                }
                CHECKIN_STATE_CHECKED -> {
                    holder.activityTitle.setTextColor(context.resources.getColor(R.color.activity_color_normal))
                }

            }
        }

    }

    /**
     * Looks up the three views once per inflated cell, so binding does not search the view tree
     * again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cellContainer: ConstraintLayout = itemView.findViewById(R.id.cellContainer)
        val activityIcon: ImageView = itemView.findViewById(R.id.activityIcon)
        val activityTitle: TextView = itemView.findViewById(R.id.activityTitle)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * An unknown state leaves newTitle empty. Only the first entry with ACTIVITY_CHECKIN_ID is
     * renamed, and a list without such an entry is neither changed nor refreshed.
     */
    fun setCheckInTitle(checkState: Int) {
        this.currentCheckType = checkState
        var newTitle = ""
        when (checkState) {
            CHECKIN_STATE_NO -> {
                newTitle = "立即签到"
            }
            CHECKIN_STATE_CHECKED_NO_DOUBLE -> {
                newTitle = "签到翻倍"
            }
            CHECKIN_STATE_CHECKED -> {
                newTitle = "已签到"
            }
        }
        var index = 0
        while (index < data.size) {
            if (data[index].activityId == ACTIVITY_CHECKIN_ID) {
                data[index].activityTitle = newTitle
                // A full refresh rebinds the new title and also recolors it from currentCheckType.
                notifyDataSetChanged()
                break
            }
            index++
        }
    }

    /**
     * Starts the icon animation of every view held in buttons. Each drawable must be an
     * AnimationDrawable, or the cast throws.
     */
    fun startActivityButtonAnimation() {

        for (button in buttons) {
            (button.drawable as AnimationDrawable).start()
        }

    }

    /**
     * Stops the same animations that startActivityButtonAnimation started.
     */
    fun cancelActivityButtonAnimation() {
        for (button in buttons) {
            (button.drawable as AnimationDrawable).stop()
        }
    }


}
