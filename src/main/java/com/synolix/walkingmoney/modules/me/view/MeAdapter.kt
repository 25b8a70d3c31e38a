/*
 * Binds a fixed list of MeData rows to item_me views in a RecyclerView. Each row shows an icon and
 * text. ONGOING_NOTIFICATION rows show an on/off switch image that reflects checked, and every
 * other row shows an arrow. Taps pass the row index and view to the listener given to
 * setOnItemClickListener, and nothing happens on tap until one is set.
 */
package com.synolix.walkingmoney.modules.me.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.OnItemClickListener

class MeAdapter(val data: List<MeData>) : RecyclerView.Adapter<MeAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.icon)
        val desc: TextView = itemView.findViewById(R.id.desc)
        val arrow: ImageView = itemView.findViewById(R.id.arrow)
        val switchButton: ImageView = itemView.findViewById(R.id.switchButton)
    }

    private var listener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_me, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.icon.setImageResource(data[position].image)
        holder.desc.text = data[position].desc

        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(position, holder.itemView)
            }
        }

        // Both branches set both views' visibility because a recycled holder may still carry the
        // other row kind's state.
        if (data[position].type == MeDataType.ONGOING_NOTIFICATION) {
            holder.switchButton.visibility = View.VISIBLE
            // INVISIBLE rather than GONE keeps the arrow's space, so the row layout does not
            // shift.
            holder.arrow.visibility = View.INVISIBLE
            // Nothing here flips checked, so the image changes only when the row is bound again.
            holder.switchButton.setImageResource(if(data[position].checked) R.drawable.switch_on else R.drawable.switch_off)
        } else {
            holder.switchButton.visibility = View.INVISIBLE
            holder.arrow.visibility = View.VISIBLE
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
