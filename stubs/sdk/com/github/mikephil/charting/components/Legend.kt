// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.Legend): while enabled,
// the chart draws each data set's colour and label under the plot.
package com.github.mikephil.charting.components

class Legend : ComponentBase()
