// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.highlight.Highlight): only the
// type the app's OnChartValueSelectedListener names; this stand-in selects nothing.
package com.github.mikephil.charting.highlight

class Highlight
