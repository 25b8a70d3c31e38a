/*
 * Shows the step ranking as a single RecyclerView list built from a RankingListResponse.
 * refreshData flattens four things into data and then notifies a full change: the caller's own
 * entry, the numbered first list, a blank divider entry and the second list. getItemViewType tells
 * dividers from entries by an empty userid, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder fills only entry rows, choosing medals, colours and highlight by adapter
 * position. Tapping another user's row opens GrabGlodActivity with that userid, and the list stays
 * empty until refreshData is called.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils

class RankingListAdapter(val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var data: MutableList<RankingBean> = mutableListOf()

    /**
     * Replaces every row, so each call discards the previous response. For example, with 3
     * firstlist and 2 secondlist entries the rows are: userpage at 0, firstlist at 1–3 with
     * userorder 1–3, the divider at 4, secondlist at 5–6, for a size of 7.
     */
    fun refreshData(rankingListResponse: RankingListResponse) {
        data.clear()
        data.add(rankingListResponse.userpage)
        rankingListResponse.firstlist.forEachIndexed { index, bean ->
            bean.userorder = index + 1
            data.add(bean)
        }
        // 添加一个特殊的占位，作为分割线
        data.add(RankingBean(0, mutableListOf(), mutableListOf(), "", "", "", 0, "", "", 0))
        data.addAll(rankingListResponse.secondlist)
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val rankingBean = data[position]
        // The divider is recognised only by its empty userid, so any real entry without a userid
        // would also render as a divider and be skipped in binding.
        return if (TextUtils.isEmpty(rankingBean.userid)) FLAG_TYPE_SPLIT else FLAG_TYPE_ITEM
    }

    companion object {
        const val FLAG_TYPE_ITEM = 101
        const val FLAG_TYPE_SPLIT = 102
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == FLAG_TYPE_SPLIT) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_ranking_list_split, parent, false)
            SplitHolder(view)
        } else {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_ranking_list, parent, false)
            RankingListHolder(view)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Divider rows use an empty holder and have nothing to bind.
        if (getItemViewType(position) != FLAG_TYPE_ITEM) {
            return
        }
        holder as RankingListHolder
        val rankingBean = data[position]
        holder.tvOrder.text = rankingBean.userorder.toString()
        holder.tvUserName.text = rankingBean.username
        holder.tvSteps.text = "${rankingBean.steps}步"
        if (TextUtils.isEmpty(rankingBean.imgurl)) {
            holder.ivHead.setImageResource(R.drawable.head_logo)
        } else {
            Glide.with(context).load(rankingBean.imgurl).apply(RequestOptions.bitmapTransform(RoundedCorners(CommonUtils.dp2px(22f).toInt()))).into(holder.ivHead)
        }
        if (1 == rankingBean.begrab) {
            holder.ivBegrab.visibility = View.VISIBLE
        } else {
            holder.ivBegrab.visibility = View.GONE
        }
        // Red step text covers position 0 (the caller's own row) and positions 1–3. If firstlist
        // has only one entry, the first secondlist row lands at position 3 and turns red too.
        if (position < 4) {
            holder.tvSteps.setTextColor(ContextCompat.getColor(context, R.color.color_FF2923))
        } else {
            holder.tvSteps.setTextColor(ContextCompat.getColor(context, R.color.text_light_black))
        }
        // Medals follow position, not userorder, so positions 1–3 are the top three only when
        // firstlist has at least three entries.
        if (position == 1) {
            holder.tvOrder.visibility = View.GONE
            holder.ivFlag.visibility = View.VISIBLE
            holder.ivFlag.setImageResource(R.drawable.ic_rank_one_img)
        } else if (position == 2) {
            holder.tvOrder.visibility = View.GONE
            holder.ivFlag.visibility = View.VISIBLE
            holder.ivFlag.setImageResource(R.drawable.ic_rank_two_img)
        } else if (position == 3) {
            holder.tvOrder.visibility = View.GONE
            holder.ivFlag.visibility = View.VISIBLE
            holder.ivFlag.setImageResource(R.drawable.ic_rank_three_img)
        } else {
            // Each branch sets both views because holders are recycled between positions.
            holder.tvOrder.visibility = View.VISIBLE
            holder.ivFlag.visibility = View.GONE
        }
        // The position > 0 check keeps the caller's own header row white even though it is marked
        // as me; only the matching row inside the lists is highlighted.
        if ("1" == rankingBean.me && position > 0) {
            holder.clItemRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.red))
        } else {
            holder.clItemRoot.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        }

        //点击他人条目进入抢金币页面
        holder.itemView.setOnClickListener {

            if ("1" == rankingBean.me) {
                return@setOnClickListener
            }
            GrabGlodActivity.startActivity(context, rankingBean.userid)
        }
    }

    class RankingListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val clItemRoot = itemView.findViewById<ConstraintLayout>(R.id.clItemRoot)
        val tvOrder = itemView.findViewById<TextView>(R.id.tvOrder)
        val ivFlag = itemView.findViewById<ImageView>(R.id.ivFlag)
        val ivHead = itemView.findViewById<ImageView>(R.id.iv_head)
        val tvUserName = itemView.findViewById<TextView>(R.id.tvUserName)
        val tvSteps = itemView.findViewById<TextView>(R.id.tvSteps)
        val ivBegrab = itemView.findViewById<ImageView>(R.id.ivBegrab)
    }

    class SplitHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    }
}
