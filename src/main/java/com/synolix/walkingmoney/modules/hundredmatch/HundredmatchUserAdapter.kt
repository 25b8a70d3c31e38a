/*
 * Fills a RecyclerView with users from a HundredmatchResponse, each row showing a username and a
 * round avatar. onCreateViewHolder inflates item_hundredmatch_user, and the nested ViewHolder
 * looks up its three views once per row view. onBindViewHolder then reads the entry at the row's
 * position from data. Because data is a var, a caller can swap the list, but the adapter itself
 * sends no change notifications.
 */
package com.synolix.walkingmoney.modules.hundredmatch

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.synolix.walkingmoney.R

class HundredmatchUserAdapter(val context: Context, var data: List<HundredmatchResponse.User>) : RecyclerView.Adapter<HundredmatchUserAdapter.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //创建 viewHolder ，绑定 布局文件
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_hundredmatch_user, parent, false))
    }

    override fun getItemCount(): Int {
        //条目个数
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //绑定数据
        holder.activityTitle.text = data[position].username
        // A null, empty or whitespace-only imgurl skips Glide entirely and shows the default head
        // straight from resources, with no network load.
        if(data[position].imgurl.isNullOrBlank()){
            holder.activityIcon.setImageResource(R.drawable.ic_default_head)
        }else{
            // Glide keeps both the source and the transformed image in the disk cache, shows the
            // default head while loading, and crops the result to a circle; it is bound to the
            // adapter's context, not the row's.
            Glide.with(context)
                .load(data[position].imgurl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_default_head)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(holder.activityIcon)
        }

    }

    //声明控件
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cellContainer: ConstraintLayout = itemView.findViewById(R.id.cellContainer)
        val activityIcon: ImageView = itemView.findViewById(R.id.activityIcon)
        val activityTitle: TextView = itemView.findViewById(R.id.activityTitle)

    }
}
