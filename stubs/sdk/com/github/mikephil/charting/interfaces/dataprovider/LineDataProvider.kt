// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider):
// the chart as a fill formatter sees it; the app's formatter reads nothing from it.
package com.github.mikephil.charting.interfaces.dataprovider

interface LineDataProvider
