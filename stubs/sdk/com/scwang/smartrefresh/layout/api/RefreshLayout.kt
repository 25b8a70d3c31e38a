// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshLayout): the
// layout as its listeners see it; only the members the app calls.
package com.scwang.smartrefresh.layout.api

interface RefreshLayout {
    /** Ends a running refresh after [delayed] ms. */
    fun finishRefresh(delayed: Int): RefreshLayout

    /** Ends a running load-more after [delayed] ms. */
    fun finishLoadMore(delayed: Int): RefreshLayout
}
