// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.Legend): the chart's
// legend switch; the app turns it off, so nothing is drawn for it.
package com.github.mikephil.charting.components

class Legend : ComponentBase()
