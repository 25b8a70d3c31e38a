// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.listener.OnChartValueSelectedListener):
// what the app hands the chart; this stand-in takes no taps, so it never calls it.
package com.github.mikephil.charting.listener

import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight

interface OnChartValueSelectedListener {
    fun onValueSelected(e: Entry?, h: Highlight?)
    fun onNothingSelected()
}
