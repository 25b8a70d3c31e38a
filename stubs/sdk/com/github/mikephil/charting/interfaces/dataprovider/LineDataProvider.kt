// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider):
// the chart as a fill formatter sees it.
package com.github.mikephil.charting.interfaces.dataprovider

import com.github.mikephil.charting.data.LineData

interface LineDataProvider {
    fun getLineData(): LineData
}
