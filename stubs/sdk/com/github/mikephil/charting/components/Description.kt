// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.components.Description): the
// chart's description switch; the app turns it off, so nothing is drawn for it.
package com.github.mikephil.charting.components

class Description : ComponentBase()
