/*
 * Shows one row per hourly card, binding each card's time text and a button image whose look and
 * enabled state follow the card's status string. Every row's button calls the one registered
 * listener's getCard, passing no card or position. refreshStatus changes the Card objects in data
 * in place, then rebinds every row.
 */
package com.synolix.walkingmoney.modules.hundredmatch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.modules.hundredmatch.HundredmatchResponse.Card
import java.util.Calendar

class HundredmatchCardAdapter(var data: List<Card>) :
    RecyclerView.Adapter<HundredmatchCardAdapter.ViewHolder>() {

    private var clickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_hundredmatch_card, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tv_time.text = data[position].hourtime
        //2 已领取，1 可领取，其余未开放
        when {
            data[position].status == "2" -> {
                holder.btn_get.setImageResource(R.drawable.ic_card_acquired_btn)
                holder.btn_get.isEnabled = false
            }
            data[position].status == "1" -> {
                holder.btn_get.setImageResource(R.drawable.ic_card_get_now_btn)
                holder.btn_get.isEnabled = true
            }
            else -> {
                holder.btn_get.setImageResource(R.drawable.ic_card_notopen_btn)
                holder.btn_get.isEnabled = false


            }
        }

        // A new listener is attached on each bind and reads clickListener at tap time. Disabled
        // views do not fire clicks, so only status "1" rows reach getCard.
        holder.btn_get.setOnClickListener {
            clickListener?.getCard()
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_time: TextView = itemView.findViewById(R.id.tv_time)
        var btn_get: ImageView = itemView.findViewById(R.id.btn_get)
    }

    /**
     * Compares the device's current hour (0-23) with the first two characters of hourtime, so
     * "09:00" matches from 9:00 to 9:59. A hourtime shorter than two characters, or one whose
     * first two characters are not an integer, throws.
     */
    private fun isNow(card: Card): Boolean {
        val now = Calendar.getInstance()
        val nowHour = now.get(Calendar.HOUR_OF_DAY)
        println("nowhour->$nowHour")
        println("hour->" + card.hourtime.substring(0, 2))
        return if (nowHour == Integer.parseInt(card.hourtime.substring(0, 2))) {
            true
        } else {
            false
        }
    }

    interface ItemClickListener {
        fun getCard()
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.clickListener = listener
    }

    /**
     * Only the first card matching the current hour is set to status "2". With no match nothing
     * changes, yet all rows are still redrawn.
     */
    fun refreshStatus() {
        for (datum in data) {
            if (isNow(datum)) {
                datum.status = "2"
                break
            }
        }
        this.notifyDataSetChanged()
    }


}
