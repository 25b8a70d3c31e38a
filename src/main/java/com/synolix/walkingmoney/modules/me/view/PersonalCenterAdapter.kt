/*
 * Shows a personal-center list with one item_personal_center row per PersonalCenterData entry,
 * followed by one extra item_personal_center_logout row. The extra row sits at index data.size, so
 * the item count adds one and the view type there is BUTTON, which picks the layout. Only that
 * extra row forwards clicks to the listener.
 */
package com.synolix.walkingmoney.modules.me.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils
import com.synolix.walkingmoney.common.OnItemClickListener
import com.synolix.walkingmoney.common.UserManager

class PersonalCenterAdapter(val data: List<PersonalCenterData>) : RecyclerView.Adapter<PersonalCenterAdapter.ViewHolder>() {

    /**
     * Fields are nullable because one holder class serves both layouts, and findViewById returns
     * null for an id missing from the inflated layout.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val title: TextView? = itemView.findViewById(R.id.title)
        val icon: ImageView? = itemView.findViewById(R.id.icon)
        val desc: TextView? = itemView.findViewById(R.id.desc)
        val line: View? = itemView.findViewById(R.id.bottomLine)
        val division: View? = itemView.findViewById(R.id.bottomDivision)
    }

    private var listener: OnItemClickListener? = null

    /**
     * With 3 entries, positions 0 to 2 are CUSTOM and position 3 is BUTTON.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == data.size) PersonalCenterItemViewType.BUTTON.ordinal else PersonalCenterItemViewType.CUSTOM.ordinal
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = if (viewType == PersonalCenterItemViewType.CUSTOM.ordinal) {
            R.layout.item_personal_center
        } else {
            R.layout.item_personal_center_logout
        }

        val view = LayoutInflater.from(parent.context)
            .inflate(layoutId, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount() = data.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The extra row binds only its click listener and returns before reading data[position],
        // which would be out of range here.
        if (position == data.size) {
            holder.itemView.setOnClickListener {
                if (position != RecyclerView.NO_POSITION) {
                    listener?.onClick(position, holder.itemView)
                }
            }
            return
        }

        val layoutParams = holder.itemView.layoutParams

        // Rows with a division are 4 dp taller (69 vs 65), converted to pixels and truncated.
        if (data[position].showBottomDivision) {
            layoutParams.height = CommonUtils.dp2px(69f).toInt()
        } else {
            layoutParams.height = CommonUtils.dp2px(65f).toInt()
        }
        holder.title?.text = data[position].title
        holder.desc?.text = data[position].desc
        // Only the first row shows an avatar. A null or blank image shows head_logo; otherwise
        // Glide loads the current user's avatar with head_logo as placeholder.
        if (position == 0) {
            if (data[position].image.isNullOrBlank()) {
                holder.icon?.setImageResource(R.drawable.head_logo)
            } else {
                holder.icon?.let {
                    Glide.with(it.context)
                        .load(UserManager.getUserInfo()?.avatar)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.head_logo)
                        .into(it)
                }
            }
        }
        // Both visibilities are set on every bind since holders are recycled.
        holder.line?.visibility = if (data[position].showBottomLine) View.VISIBLE else View.GONE
        holder.division?.visibility = if (data[position].showBottomDivision) View.VISIBLE else View.GONE
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }
}
