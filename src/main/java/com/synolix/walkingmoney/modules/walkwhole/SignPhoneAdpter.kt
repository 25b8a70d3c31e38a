/*
 * Binds Signlist entries into day cells. Each cell shows the entry's dayorder, shows a signed mark
 * when signflag is 1, and shows a reward image chosen by bigtype. Type 1 gets the scrap icon, type
 * 2 the red reward icon, and any other value hides the image. Each branch sets visibility
 * explicitly because RecyclerView reuses holders, so a cell formerly bound to a rewarded or signed
 * day must be reset.
 */
package com.synolix.walkingmoney.modules.walkwhole

import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R

class SignPhoneAdpter(var data: List<Signlist>) :
    RecyclerView.Adapter<SignPhoneAdpter.SignPhoneHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SignPhoneHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_signphone, parent, false)
        return SignPhoneHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: SignPhoneHolder, position: Int) {
        holder.apply {
            tvDay.text = "${data[position].dayorder}"
            image.setImageResource(R.drawable.ic_shouji_scrap_s)
            // Any signflag other than 1, including 0, counts as not signed.
            if (data[position].signflag == 1) {
                ivSigned.visibility = View.VISIBLE
            } else {
                ivSigned.visibility = View.GONE
            }
            // The visibility set here overrides the default image applied just above.
            if (data[position].bigtype == 1) {
                image.visibility = View.VISIBLE
                image.setImageResource(R.drawable.ic_shouji_scrap_s)
            } else if (data[position].bigtype == 2) {
                image.visibility = View.VISIBLE
                image.setImageResource(R.drawable.ic_phone_redreward_s)
            } else {
                image.visibility = View.GONE
            }
        }
    }

    class SignPhoneHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvDay: TextView = itemView.findViewById(R.id.tvDay)
        val image: ImageView = itemView.findViewById(R.id.image)
        val ivSigned: ImageView = itemView.findViewById(R.id.ivSigned)

    }
}
