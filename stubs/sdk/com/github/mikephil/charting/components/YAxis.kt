// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.YAxis): the value axis
// at the left or right of the plot; only the members the app calls.
package com.github.mikephil.charting.components

class YAxis : AxisBase() {

    enum class YAxisLabelPosition {
        /** Labels are drawn beside the plot, outside it. */
        OUTSIDE_CHART
    }

    private var labelPosition = YAxisLabelPosition.OUTSIDE_CHART

    fun setPosition(pos: YAxisLabelPosition) {
        labelPosition = pos
    }
}
