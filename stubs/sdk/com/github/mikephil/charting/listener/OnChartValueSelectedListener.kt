// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.listener.OnChartValueSelectedListener):
// told when a tap selects a value or clears the selection.
package com.github.mikephil.charting.listener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(e: Entry?, h: Highlight?)
    fun onNothingSelected()
}
