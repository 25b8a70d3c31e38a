/*
 * Shows GrabBean records in a RecyclerView, one row each with user name, coin count and grab time.
 * refreshData swaps in a whole new list and redraws every row. Until refreshData is first called,
 * the adapter reports zero items.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.R

class GrabRecordAdapter : RecyclerView.Adapter<GrabRecordAdapter.GrabRecordHolder>() {

    /**
     * This stays null until the first refreshData call. It holds the caller's list by reference.
     */
    private var data: List<GrabBean>? = null

    fun refreshData(list: List<GrabBean>) {
        data = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GrabRecordHolder {
        return GrabRecordHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_grab_record,
                parent, false
            )
        )
    }

    override fun getItemCount() = data?.size ?: 0

    /**
     * RecyclerView binds only positions below getItemCount, so it[position] stays in range.
     */
    override fun onBindViewHolder(holder: GrabRecordHolder, position: Int) {
        data?.let {
            holder.tvName.text = it[position].username
            holder.tvCoins.text = "抢了" + it[position].coins + "金币"
            holder.tvTime.text = it[position].grabdatetime
        }
    }

    class GrabRecordHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(com.synolix.walkwhole.R.id.tvName)
        val tvCoins: TextView = itemView.findViewById(R.id.tvCoins)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
    }

}
