// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.data.LineData): the line data
// sets one chart shows, with their common bounds; only the members the app calls.
package com.github.mikephil.charting.data

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineData(vararg dataSets: ILineDataSet) {

    private val sets = ArrayList<ILineDataSet>(dataSets.asList())

    var xMin = 0f
        private set
    var xMax = 0f
        private set
    var yMin = 0f
        private set
    var yMax = 0f
        private set

    init {
        notifyDataChanged()
    }

    val dataSetCount: Int
        get() = sets.size

    fun getDataSetByIndex(index: Int): ILineDataSet = sets[index]

    /** Size in dp, for every data set's value texts. */
    fun setValueTextSize(size: Float) {
        for (set in sets) set.setValueTextSize(size)
    }

    /** Works the bounds out again after entries changed. */
    fun notifyDataChanged() {
        val filled = sets.filter { it.entryCount > 0 }
        for (set in filled) set.calcMinMax()
        if (filled.isEmpty()) {
            xMin = 0f; xMax = 0f; yMin = 0f; yMax = 0f
            return
        }
        xMin = filled.minOf { it.xMin }
        xMax = filled.maxOf { it.xMax }
        yMin = filled.minOf { it.yMin }
        yMax = filled.maxOf { it.yMax }
    }

    internal fun entryCount(): Int = sets.sumOf { it.entryCount }
}
