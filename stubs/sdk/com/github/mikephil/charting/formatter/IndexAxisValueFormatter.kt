// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.formatter.IndexAxisValueFormatter):
// labels an axis position by the label at that index; made without labels, so subclasses
// override getAxisLabel.
package com.github.mikephil.charting.formatter

open class IndexAxisValueFormatter : ValueFormatter() {

    /** No label list was given: every index has an empty label. */
    override fun getFormattedValue(value: Float): String = ""
}
