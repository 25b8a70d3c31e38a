/*
 * Shows a fixed list of WithdrawData items as tiles sized from a given width and reports taps on
 * enabled items to one optional listener. Binding reads each item's enable, isSelected and
 * newerOnly flags to pick the text colours, the background and the label. The adapter never
 * changes these flags itself, so callers must edit the items and refresh the adapter to change how
 * they look.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.WPApplication
import com.synolix.walkingmoney.common.OnItemClickListener

class WithdrawAdapter(val data: List<WithdrawData>, private val recyclerViewWidth: Int) : RecyclerView.Adapter<WithdrawAdapter.ViewHolder>() {

    private var listener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val contentView: View = itemView.findViewById(R.id.contentView)
        val money: TextView = itemView.findViewById(com.synolix.walkwhole.R.id.currentMoneyTextView)
        val coins: TextView = itemView.findViewById(R.id.coins)
        val newerOnlyLabel: TextView = itemView.findViewById(R.id.newerOnlyLabel)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_withdraw, parent, false)

        // Each tile is a third of the passed width wide and 0.77 of that tall; for example, a
        // width of 900 gives 300 by 231, and integer division drops any remainder.
        view.layoutParams = RelativeLayout.LayoutParams(
            (recyclerViewWidth / 3),
            ((recyclerViewWidth / 3) * 0.77).toInt()
        )

        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]

        holder.money.text = item.money
        holder.coins.text = item.goldexplain

        // Disabled items get gray money and coin text, and enabled items get the dark text colour.
        holder.money.setTextColor(WPApplication.context.resources.getColor(if (item.enable) {
            R.color.text_light_black
        } else {
            R.color.gray
        }))
        holder.coins.setTextColor(WPApplication.context.resources.getColor(if (item.enable) {
            R.color.text_light_black
        } else {
            R.color.gray
        }))


        if (item.isSelected) {
            holder.contentView.setBackgroundResource(R.drawable.withdraw_bg_selected)
        } else {
            holder.contentView.setBackgroundResource(R.drawable.withdraw_bg_unselected)
        }

        if (item.newerOnly) {
            holder.newerOnlyLabel.visibility = View.VISIBLE

            if (item.enable) {
                holder.newerOnlyLabel.setBackgroundResource(R.drawable.withdraw_newer_only_selected)
            } else {
                holder.newerOnlyLabel.setBackgroundResource(R.drawable.withdraw_newer_only_unselected)
            }

            // The label text depends on checkwithdrawstatus: a value of 1 picks one fixed label,
            // and any other value picks the other.
            if(item.checkwithdrawstatus==1){
                holder.newerOnlyLabel.text="打卡专享"
            }else{
                holder.newerOnlyLabel.text="新人专享"
            }

        } else {
            holder.newerOnlyLabel.visibility = View.GONE
        }

        // Taps on disabled items are ignored, so the listener only hears about enabled ones, and
        // it receives the position captured when the tile was bound.
        holder.contentView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                if (item.enable) {
                    listener?.onClick(position, holder.contentView)
                }
            }
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

}
