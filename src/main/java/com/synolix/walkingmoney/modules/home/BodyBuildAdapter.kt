/*
 * Shows a fixed catalogue of seven workouts in a RecyclerView. Each row has an image, a title, and
 * a line with the duration and a participant count. Tapping a row opens BodybuildActivity with
 * that entry's gif, title and content. The entries are appended to the list passed to the
 * constructor, so the caller's list is changed in place and gains seven more items for every
 * adapter built on it.
 */
package com.synolix.walkingmoney.modules.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.synolix.walkingmoney.R

/**
 * getItemCount and onBindViewHolder read data directly. Any later change to the list or its
 * reference only reaches the screen once the adapter is notified.
 */
class BodyBuildAdapter(var data: MutableList<BodybuildBean>) : RecyclerView.Adapter<BodyBuildAdapter.BodybuildHolder>() {
    init {
        // The entries are added in display order, so row positions 0 to 6 follow these seven
        // calls.
        data.add(BodybuildBean(R.drawable.bodybuild1, R.drawable.bodybuild1_gif,
                "1、平躺在瑜伽垫上。\n" +
                        "2、双腿伸直且要保持双脚离开瑜伽垫的，双手自然放于身体两侧。\n" +
                        "3、腹部用力将自己的肩部抢钱卷起，向自己的一侧身体转动上身。\n" +
                        "4、转动上身的同事要将自己的双腿屈膝向上，做骑自行车的动作。\n" +
                        "5、重复几次。", "2分钟", "快速减掉大肚腩"))
        data.add(BodybuildBean(R.drawable.bodybuild3, R.drawable.bodybuild3_gif,
                "1、趴在瑜伽垫上，用膝盖着地受力。\n" +
                        "2、将两个小腿前后搭在一起，随意一些。\n" +
                        "3、用膝盖和双手的进行将身体支撑起来。\n" +
                        "4、保持俯卧撑的姿势，要避免出现身体放松，后背要挺直没腹部要受力。\n" +
                        "5、重复以上动作。", "3分钟", "激活身体"))
        data.add(BodybuildBean(R.drawable.bodybuild4, R.drawable.bodybuild4_gif,
                "1：挺胸收腹站立，双臂自然下垂，两脚分开比肩宽\n" +
                        "2：弯曲两臂，置于胸前，保持与地面平行，掌心向下。\n" +
                        "3：两臂用力向两侧摆动。扩胸时缓缓吸气，曲臂时缓缓呼气。", "1分钟", "增强心肺扩胸运动"))
        data.add(BodybuildBean(R.drawable.bodybuild7, R.drawable.bodybuild7_gif,
                "1、趴在瑜伽垫上，用膝盖着地受力。\n" +
                        "2、将两个小腿前后搭在一起，随意一些。\n" +
                        "3、用膝盖和双手的进行将身体支撑起来。\n" +
                        "4、保持俯卧撑的姿势，要避免出现身体放松，后背要挺直没腹部要受力。\n" +
                        "5、重复以上动作。", "3分钟", "久坐一族背部激活"))
        data.add(BodybuildBean(R.drawable.bodybuild8, R.drawable.bodybuild8_gif,
                "1、俯卧在瑜伽垫上。\n" +
                        "2、双手支撑身体，后背挺直，双脚交替呈跑步登山状。\n" +
                        "3、原地多进行登山跑运动。", "2分钟", "2分钟高效燃脂"))
        data.add(BodybuildBean(R.drawable.bodybuild9, R.drawable.bodybuild9_gif,
                "1、首先要站立，并且保持上身挺直，保持抬头挺胸，就像是军训时候的一样。\n" +
                        "2、双脚分开和自己的肩膀同宽，这个过程都是要保持上身挺直的，当然也是可以稍微前倾的。\n" +
                        "3、下蹲时膝盖的方向要与自己的脚尖的方向一致，所以说不是膝盖向前就可以了，一般脚尖也不是垂直身体向前的，两个脚之间的角度大概是60度角。\n" +
                        "4、深蹲的程度要掌握好，并不是膝盖夹角90度就可以了，而是要保证夹角小于90度，是一个锐角，但也不能将大腿和小腿紧贴的，这样是没有什么效果的，一般保持在70度~80度就可以了。\n" +
                        "5、大腿前侧用力站立，直到整个身体完全站立，这个过程是需要匀速的，不能随便发力。\n" +
                        "6、重复以上动作就可以了，要注意做深蹲的时候腰背部是平直的，臀部肌肉紧张，腹部也要收紧。", "2分钟", "腿部肌肉唤醒"))
        data.add(BodybuildBean(R.drawable.bodybuild10, R.drawable.bodybuild10_gif,
                "1、准备好瑜伽垫，双腿弯曲，身体与大腿之间要呈现一个角度，看上去像是一个大写的“N”字母，坐在瑜伽垫上。\n" +
                        "2、双手前伸，可以辅助拿一些重物的。\n" +
                        "3、腿部保持不动，上身转动，转动的同事要将手里的重物随着手臂一起摆动。\n" +
                        "4、左右交替摆动，重复多做几次。", "3分钟", "腹肌速成"))
    }

    /**
     * Passes attachToRoot as false because RecyclerView attaches the row view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BodybuildHolder {
        return BodybuildHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_bodybuild, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: BodybuildHolder, position: Int) {
        val bodybuildBean = data[position]
        holder.image.setImageResource(bodybuildBean.image)
        holder.tvTitle.text = bodybuildBean.title
        // A new random number from 100 to 9999 is drawn on every bind, so a row's count changes
        // whenever it is rebound while scrolling. For example, a time of "2分钟" and a draw of 4321
        // gives "2分钟  4321人参与", with two spaces between the parts.
        holder.tvTime.text = "${bodybuildBean.time}  ${(100..9999).random()}人参与"

        // The listener is replaced on every bind and captures this position's bean, so a recycled
        // holder opens the entry it currently shows.
        holder.itemView.setOnClickListener { BodybuildActivity.startActivity(holder.itemView.context, bodybuildBean.gif, bodybuildBean.title, bodybuildBean.content) }

    }


    /**
     * viewholder
     */
    class BodybuildHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This id comes from the com.synolix.walkwhole R class while the other views use this
         * module's R, so the layout must carry that id.
         */
        val tvTitle: TextView = itemView.findViewById(com.synolix.walkwhole.R.id.tvTitle)
        /**
         * Views are looked up once when the holder is created, so binding only sets their values.
         */
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val image: ImageView = itemView.findViewById(R.id.image)
    }
}
