// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.AxisBase): what both
// axes share: label count and formatter, grid and axis line, and an optional fixed minimum.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

abstract class AxisBase : ComponentBase() {

    var gridColor: Int = Color.LTGRAY
    /** Grid line width in px. */
    var gridLineWidth: Float = 2f

    private var drawGridLines = true
    private var axisLineColorValue = Color.DKGRAY
    private var labelCountValue = 7
    private var forceLabels = false
    private var formatter: ValueFormatter = ValueFormatter()
    private var customMinimum: Float? = null

    /** The smallest data value, as the chart last worked it out. */
    internal var dataMinimum = 0f

    /** A set minimum stays fixed; unset, the chart takes the data's smallest value. */
    var axisMinimum: Float
        get() = customMinimum ?: dataMinimum
        set(value) {
            customMinimum = value
        }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    fun setAxisLineColor(color: Int) {
        axisLineColorValue = color
    }

    /** The chart rounds to about [count] labels at even steps; [force] is kept but not used. */
    fun setLabelCount(count: Int, force: Boolean) {
        // Unlike MPAndroidChart, which clamps the count to 2..25, this stub keeps any count as
        // given.
        labelCountValue = count
        forceLabels = force
    }

    fun setValueFormatter(f: ValueFormatter) {
        formatter = f
    }

    internal fun isDrawGridLinesEnabled() = drawGridLines
    internal fun axisLineColor() = axisLineColorValue
    internal fun labelFormatter() = formatter

    /** Label positions between [min] and [max]: even steps of 1, 2 or 5 times a power of ten. */
    internal fun labelValues(min: Float, max: Float, granularity: Float): List<Float> {
        val range = (max - min).toDouble()
        if (range <= 0.0) return listOf(min)
        var step = niceStep(range / labelCountValue)
        if (step < granularity) step = granularity.toDouble()
        val values = ArrayList<Float>()
        var v = Math.ceil(min / step) * step
        while (v <= max + step * 1e-6) {
            values.add(v.toFloat())
            v += step
        }
        return values
    }

    private fun niceStep(raw: Double): Double {
        val magnitude = Math.pow(10.0, Math.floor(Math.log10(raw)))
        val residual = raw / magnitude
        val nice = when {
            residual <= 1.0 -> 1.0
            residual <= 2.0 -> 2.0
            residual <= 5.0 -> 5.0
            else -> 10.0
        }
        return nice * magnitude
    }
}
