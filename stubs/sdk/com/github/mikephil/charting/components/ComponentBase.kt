// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.ComponentBase): what
// every chart part (axis, legend, description) shares.
package com.github.mikephil.charting.components

import android.graphics.Color

abstract class ComponentBase {
    var isEnabled: Boolean = true
    var textColor: Int = Color.DKGRAY
    /** Text size in dp. */
    var textSize: Float = 12f
}
