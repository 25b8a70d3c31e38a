// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle): how
// an indicator follows the pull; only the style the app uses.
package com.scwang.smartrefresh.layout.constant

enum class SpinnerStyle {
    /** The indicator's visible height follows the pull distance. */
    Scale
}
