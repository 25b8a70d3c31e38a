// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.formatter.IndexAxisValueFormatter):
// made without labels; the app's subclasses give each axis position its label by overriding
// getAxisLabel.
package com.github.mikephil.charting.formatter

/**
 * With no labels, MPAndroidChart's version gives empty text for every position; this stub gives
 * the number's text.
 */
open class IndexAxisValueFormatter : ValueFormatter()
