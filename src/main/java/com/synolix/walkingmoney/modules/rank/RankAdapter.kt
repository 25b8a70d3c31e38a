/*
 * Binds a list of RankData to ranking rows, taking each row's rank from its list position. The
 * first three positions show a rank image and every later position shows its number as text. Row
 * clicks go to an optional OnItemClickListener, set through setOnItemClickListener, which receives
 * the position and the row view.
 */
package com.synolix.walkingmoney.modules.rank

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.OnItemClickListener

class RankAdapter(val data: List<RankData>) : RecyclerView.Adapter<RankAdapter.ViewHolder>() {

    /**
     * Stays null until setOnItemClickListener is called, and clicks before then do nothing.
     */
    private var listener: OnItemClickListener? = null
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val userCountImg: ImageView = itemView.findViewById(R.id.userCountImg)
        val userCountTv: TextView = itemView.findViewById(R.id.userCountTv)
        val userHeader: ImageView = itemView.findViewById(R.id.userHeaderImg)
        val userName: TextView = itemView.findViewById(R.id.userNameTv)
        val userWalkCount: TextView = itemView.findViewById(R.id.userWalkCountTv)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rank, parent, false);
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Every branch sets both rank views, because a recycled holder keeps the visibility it had
        // for its previous position.
        if(position==0) {
            holder.userCountImg.visibility = View.VISIBLE
            holder.userCountTv.visibility = View.GONE
            holder.userCountImg.setImageResource(R.drawable.ic_rank_one_img)
        }else if(position==1){
            holder.userCountImg.visibility = View.VISIBLE
            holder.userCountTv.visibility = View.GONE
            holder.userCountImg.setImageResource(R.drawable.ic_rank_two_img)

        }else if (position==2){
            holder.userCountImg.visibility = View.VISIBLE
            holder.userCountTv.visibility = View.GONE
            holder.userCountImg.setImageResource(R.drawable.ic_rank_three_img)
        }else{
            // INVISIBLE keeps the image's space so the rows stay aligned. For example, position 5
            // shows the text "6".
            holder.userCountImg.visibility = View.INVISIBLE
            holder.userCountTv.visibility = View.VISIBLE
            holder.userCountTv.text = (position+1).toString()
        }


        holder.userHeader.setImageResource(data[position].image)
        holder.userName.text = data[position].name
        // The lambda captures the position at bind time, and that captured value is what the
        // listener receives.
        holder.itemView.setOnClickListener {
            if (position != RecyclerView.NO_POSITION) {
                listener?.onClick(position, holder.itemView)
            }
        }
        holder.userWalkCount.text = data[position].desc


    }

    /**
     * Replaces any earlier listener. Rows that are already bound use the new one, because their
     * click lambdas read the field only when clicked.
     */
    public fun setOnItemClickListener( listener: OnItemClickListener) {
       this.listener = listener
    }
}
