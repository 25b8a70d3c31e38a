// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.data.LineDataSet): a line's
// entries with its colours, widths, fill and value formatter; only the members the app calls.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

class LineDataSet(values: List<Entry>, val label: String) : ILineDataSet {

    enum class Mode {
        /** Curves that leave and reach each point horizontally; the only way this stand-in draws. */
        HORIZONTAL_BEZIER
    }

    private val entries = ArrayList<Entry>(values)

    override var xMin = 0f
        private set
    override var xMax = 0f
        private set
    override var yMin = 0f
        private set
    override var yMax = 0f
        private set

    /**
     * Defaults to HORIZONTAL_BEZIER here; MPAndroidChart's LineDataSet starts as LINEAR.
     */
    var mode: Mode = Mode.HORIZONTAL_BEZIER
    override var color: Int = Color.BLUE
    /** Line width in px. */
    override var lineWidth: Float = 3f
    /** Circle radius in px. */
    override var circleRadius: Float = 5f
    /** Kept as given; this stand-in draws no highlight. */
    var highLightColor: Int = Color.BLUE
    override var fillDrawable: Drawable? = null
    override var fillFormatter: IFillFormatter? = null

    private var circleColorValue = Color.BLUE
    private var drawHorizontalHighlight = false
    private var drawFilled = false
    private var formatter = ValueFormatter()
    private var valueTextSizeDp = 12f

    init {
        calcMinMax()
    }

    override val entryCount: Int
        get() = entries.size

    override fun getEntryForIndex(index: Int): Entry = entries[index]

    /** Replaces the entries; the chart shows them after its data is notified. */
    fun setValues(values: List<Entry>) {
        entries.clear()
        entries.addAll(values)
        calcMinMax()
    }

    override fun calcMinMax() {
        if (entries.isEmpty()) {
            xMin = 0f; xMax = 0f; yMin = 0f; yMax = 0f
            return
        }
        xMin = entries.minOf { it.x }
        xMax = entries.maxOf { it.x }
        yMin = entries.minOf { it.y }
        yMax = entries.maxOf { it.y }
    }

    fun setCircleColor(color: Int) {
        circleColorValue = color
    }

    override fun getCircleColor(): Int = circleColorValue

    fun setDrawHorizontalHighlightIndicator(enabled: Boolean) {
        drawHorizontalHighlight = enabled
    }

    fun setDrawFilled(filled: Boolean) {
        drawFilled = filled
    }

    override fun isDrawFilledEnabled(): Boolean = drawFilled

    fun setValueFormatter(f: ValueFormatter) {
        formatter = f
    }

    override fun getValueFormatter(): ValueFormatter = formatter

    /**
     * Returns the dp size as given; MPAndroidChart turns the size into pixels when it is set.
     */
    override fun getValueTextSize(): Float = valueTextSizeDp

    /** Size in dp. */
    override fun setValueTextSize(size: Float) {
        valueTextSizeDp = size
    }
}
