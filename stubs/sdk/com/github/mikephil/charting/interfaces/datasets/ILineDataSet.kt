// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.interfaces.datasets.ILineDataSet):
// a line's entries and look as the chart reads them.
package com.github.mikephil.charting.interfaces.datasets

import android.graphics.drawable.Drawable
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter

interface ILineDataSet {
    val entryCount: Int
    fun getEntryForIndex(index: Int): Entry
    val xMin: Float
    val xMax: Float
    val yMin: Float
    val yMax: Float
    fun calcMinMax()

    val color: Int
    val lineWidth: Float
    val circleRadius: Float
    fun getCircleColor(): Int
    fun isDrawFilledEnabled(): Boolean
    val fillDrawable: Drawable?
    val fillFormatter: IFillFormatter?
    fun getValueFormatter(): ValueFormatter
    fun getValueTextSize(): Float
    fun setValueTextSize(size: Float)
}
