// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.data.Entry): one point of a
// data set; only the members the app calls.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float)
