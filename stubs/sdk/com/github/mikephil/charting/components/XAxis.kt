// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.XAxis): the horizontal
// axis; only the members the app calls.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {

    enum class XAxisPosition {
        /** Labels under the plot. */
        BOTTOM
    }

    /**
     * Defaults to BOTTOM here; MPAndroidChart's XAxis starts at TOP.
     */
    var position: XAxisPosition = XAxisPosition.BOTTOM
}
