// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.formatter.IFillFormatter): says
// down to which y value the area under a line is filled.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

interface IFillFormatter {
    fun getFillLinePosition(dataSet: ILineDataSet?, dataProvider: LineDataProvider?): Float
}
