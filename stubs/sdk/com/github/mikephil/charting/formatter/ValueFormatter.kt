// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.formatter.ValueFormatter): turns
// values and axis positions into the texts the chart draws; subclasses override what they need.
package com.github.mikephil.charting.formatter

import com.github.mikephil.charting.components.AxisBase

open class ValueFormatter {

    /** Text for a value; plain number text unless overridden. */
    open fun getFormattedValue(value: Float): String = value.toString()

    /** Text for an axis label; the value's text unless overridden. */
    open fun getAxisLabel(value: Float, axis: AxisBase?): String = getFormattedValue(value)
}
