/*
 * Binds withdrawal rows to list items. The adapter reads the list it was given on every count and
 * bind, so rows appended by the owner appear after a notify call. Each item shows the title joined
 * with the amount, plus the date and the status label.
 */
package com.synolix.walkingmoney.modules.withdraw

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.R

class WithdrawRecordAdapter(val data: List<WithdrawRecordData>): RecyclerView.Adapter<WithdrawRecordAdapter.ViewHolder>(){

    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val title: TextView = itemView.findViewById(R.id.withdrawTitle)
        val date: TextView = itemView.findViewById(R.id.date)
        val operation: TextView = itemView.findViewById(R.id.operation)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_withrecord_record, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]
        // No separator is added, so the title and "+12.5" run together as one string.
        holder.title.text = data.title + data.money
        holder.date.text = data.date
        holder.operation.text = data.operation
    }
}
