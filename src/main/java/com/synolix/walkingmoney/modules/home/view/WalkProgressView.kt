/*
 * Draws a gauge of radial lines from the view's center, spaced evenly from startAngle to endAngle.
 * The first fraction of the lines, given by `progress`, is drawn in the achieved color over the
 * full set drawn in the not-achieved color. It then clears a central disc inside an offscreen
 * layer, so each line shows only as a short tick near the rim. Setting progress triggers a redraw.
 */
package com.synolix.walkingmoney.modules.home.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.view.View
import com.synolix.walkingmoney.common.CommonUtils
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class WalkProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private val strokeWidth = CommonUtils.dp2px(4f)
    /**
     * 46 gaps give 47 lines, indexed 0 to 46.
     */
    private val lineGapCount = 46f

    private val startAngle = -0.8726646676090568
    private val endAngle = 4.0142573211988495
    private val gapAngle = (endAngle - startAngle) / lineGapCount

    /**
     * Holds four floats per line (start x, start y, end x, end y) as drawLines expects, 188 in
     * all.
     */
    private val lineData = FloatArray(((lineGapCount + 1) * 4).toInt()) { 0f }
    private val achievedLineData = FloatArray(((lineGapCount + 1) * 4).toInt()) { 0f }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val porterDuff = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
    private val achievedColor = 0xFFFF2923L
    private val notAchievedColor = 0x66CECECE

    init {
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.FILL
        paint.color = notAchievedColor
        paint.strokeWidth = strokeWidth
    }

    /**
     * A fraction: 0.5 gives round(0.5 × 47) = round(23.5) = 24 achieved lines. Values of 1 or more
     * colour every line; values of 0 or less colour none.
     */
    var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var layerId = 0
        if (canvas != null) {
            // The offscreen layer lets the CLEAR circle erase only this view's lines, not whatever
            // is drawn behind the view.
            layerId = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        }
        val centerX = (width / 2).toFloat()
        // Only the width sets the radius, and centerX is also used as the center's y, so the gauge
        // is laid out as if the view were square.
        val radiusX = (width / 2).toFloat() - strokeWidth / 2

        val progressCount = (progress * (lineGapCount + 1)).roundToInt()
        for (i in 0..lineGapCount.toInt()) {
            lineData[i * 4 + 0] = centerX
            lineData[i * 4 + 1] = centerX
            // Each line runs from the center to a point radiusX away at angle startAngle +
            // gapAngle × i, with both trigonometric terms subtracted.
            lineData[i * 4 + 2] = centerX - (radiusX * cos(startAngle + gapAngle * i)).toFloat()
            lineData[i * 4 + 3] = centerX - (radiusX * sin(startAngle + gapAngle * i)).toFloat()
            if (i < progressCount) {
                achievedLineData[i * 4 + 0] = lineData[i * 4 + 0]
                achievedLineData[i * 4 + 1] = lineData[i * 4 + 1]
                achievedLineData[i * 4 + 2] = lineData[i * 4 + 2]
                achievedLineData[i * 4 + 3] = lineData[i * 4 + 3]
            } else {
                // Float.MAX_VALUE coordinates put the line far outside the layer, so it shows
                // nothing while the array keeps its fixed size.
                achievedLineData[i * 4 + 0] = Float.MAX_VALUE
                achievedLineData[i * 4 + 1] = Float.MAX_VALUE
                achievedLineData[i * 4 + 2] = Float.MAX_VALUE
                achievedLineData[i * 4 + 3] = Float.MAX_VALUE
            }
        }
        paint.color = notAchievedColor
        canvas?.drawLines(lineData, paint)
        paint.color = achievedColor.toInt()
        // Drawn second so achieved lines cover the grey ones at the same positions.
        canvas?.drawLines(achievedLineData, paint)
        paint.xfermode = porterDuff
        // Erases a disc of radius 0.85 × centerX, leaving only the outer part of each line. For a
        // width of 200 px, the disc radius is 85 px.
        canvas?.drawCircle(centerX, centerX, centerX * 0.85f, paint)
        paint.xfermode = null
        if (canvas != null) {
            // Composites the layer, with its cleared center, back onto the canvas.
            canvas.restoreToCount(layerId)
        }
    }
}
