// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.header.ClassicsHeader): a
// plain text header that says what the pull will do.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.constant.RefreshState

class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs), RefreshHeader {

    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        text = "拉下来刷新"
    }

    override fun getView(): View = this

    /** First colour is the background, second the text. */
    override fun setPrimaryColors(vararg colors: Int) {
        if (colors.isNotEmpty()) setBackgroundColor(colors[0])
        if (colors.size > 1) setTextColor(colors[1])
    }

    override fun onStateChanged(state: RefreshState) {
        // Texts differ from the library's; no arrow, spinner or last-update line here.
        when (state) {
            RefreshState.PullDownToRefresh -> text = "拉下来刷新"
            RefreshState.ReleaseToRefresh -> text = "松手就刷新"
            RefreshState.Refreshing -> text = "刷新中"
            RefreshState.RefreshFinish -> text = "已刷新"
            else -> {}
        }
    }
}
