package com.synolix.walkingmoney.common

import android.view.View

/**
 * 列表项点击回调
 */
interface OnItemClickListener {
    /**
     * Receives the clicked item's position and its view.
     */
    fun onClick(position: Int, itemView: View)
}
