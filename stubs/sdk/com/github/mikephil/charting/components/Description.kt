// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.Description): a text
// drawn in the chart's lower right corner while enabled.
package com.github.mikephil.charting.components

class Description : ComponentBase() {
    var text: String = ""
}
