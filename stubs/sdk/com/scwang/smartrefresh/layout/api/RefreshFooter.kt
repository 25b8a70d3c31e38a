// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter): the
// indicator shown below the content while pulling up and loading more.
package com.scwang.smartrefresh.layout.api

import android.view.View
import com.scwang.smartrefresh.layout.constant.RefreshState

interface RefreshFooter {
    fun getView(): View
    fun setPrimaryColors(vararg colors: Int)
    fun onStateChanged(state: RefreshState)
}
