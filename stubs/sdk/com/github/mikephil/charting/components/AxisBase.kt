// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.AxisBase): what both
// axes share: label count and formatter, grid and axis line, and an optional fixed minimum.
package com.github.mikephil.charting.components

import android.graphics.Color
import com.github.mikephil.charting.formatter.ValueFormatter

abstract class AxisBase : ComponentBase() {

    var gridColor: Int = Color.GRAY
    /** Grid line width in px. */
    var gridLineWidth: Float = 1f

    private var drawGridLines = true
    private var axisLineColorValue = Color.GRAY
    private var labelCountValue = 6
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

    /** With [force] false the chart may round to fewer labels at even steps. */
    fun setLabelCount(count: Int, force: Boolean) {
        labelCountValue = count.coerceIn(2, 25)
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
        if (forceLabels) {
            val step = range / (labelCountValue - 1)
            return List(labelCountValue) { (min + it * step).toFloat() }
        }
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
