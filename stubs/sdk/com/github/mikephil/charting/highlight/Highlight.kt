// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.highlight.Highlight): which value
// of which data set is selected.
package com.github.mikephil.charting.highlight

class Highlight(val x: Float, val y: Float, val dataSetIndex: Int)
