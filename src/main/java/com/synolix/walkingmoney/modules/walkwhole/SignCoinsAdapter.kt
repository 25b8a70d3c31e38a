/*
 * Binds one cell per sign-in day. Days already checked show a check mark, and later days show
 * their coin reward from the matching Configsign entry.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R

class SignCoinsAdapter(var data: List<Configsign>, var checkdays: Int) :
    RecyclerView.Adapter<SignCoinsAdapter.SignCoinsHolder>() {


    override fun getItemCount() = data.size
    override fun onBindViewHolder(holder: SignCoinsHolder, position: Int) {
        holder.apply {
            tvDay.text = "${position + 1}天"
            // Example with checkdays 3: positions 0 to 2 (days 1 to 3) get check marks, and
            // position 3 (day 4) shows data[3].coins.
            if (position < checkdays) {
                //显示对勾
                tvBg.text = ""
                tvBg.setBackgroundResource(R.drawable.ic_checked_sign)

            } else {
                //显示金币数
                tvBg.text = "${data[position].coins}"
                tvBg.setBackgroundResource(R.drawable.coin_bg)

            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignCoinsHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_sign_coins, parent, false)
        return SignCoinsHolder(view)
    }

    class SignCoinsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDay: TextView = itemView.findViewById(R.id.tvDay)
        val tvBg: TextView = itemView.findViewById(R.id.tvBg)

    }
}
