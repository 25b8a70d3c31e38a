// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener):
// told when a refresh or a load-more starts; only the callbacks the app uses.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnMultiPurposeListener {
    fun onRefresh(refreshLayout: RefreshLayout)
    fun onLoadMore(refreshLayout: RefreshLayout)
}
