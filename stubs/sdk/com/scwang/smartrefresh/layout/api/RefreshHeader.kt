// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshHeader): the
// indicator shown above the content while pulling down and refreshing.
package com.scwang.smartrefresh.layout.api

import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState

interface RefreshHeader {
    fun getView(): View
    fun setPrimaryColors(vararg colors: Int)
    fun onStateChanged(state: RefreshState)
}
