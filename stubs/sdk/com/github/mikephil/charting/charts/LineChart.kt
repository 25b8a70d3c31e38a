// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.charts.LineChart): a plain chart
// view that keeps its LineData and draws axes, grid, the lines (straight or horizontal bezier),
// fill, circles and value texts; a tap (while touch is enabled) selects the nearest value.
// Only the members the app calls.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class LineChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), LineDataProvider {

    /** The chart's data; empty (no data sets) until the app sets some. */
    var data: LineData = LineData()
        set(value) {
            field = value
            value.notifyDataChanged()
            highlighted = null
            invalidate()
        }

    val description = Description()
    val legend = Legend()
    @get:JvmName("axisLeftValue")
    val axisLeft = YAxis()
    val axisRight = YAxis()
    private val xAxis = XAxis()

    private var drawGridBackground = true
    private var touchEnabled = true
    // This stand-in neither zooms nor drags; the settings are kept as given.
    private var scaleEnabled = true
    private var pinchZoom = false
    private var dragEnabled = true

    private var selectedListener: OnChartValueSelectedListener? = null
    private var highlighted: Highlight? = null
    private var phaseX = 1f
    private var phaseY = 1f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val plot = RectF()

    fun getAxisLeft(): YAxis = axisLeft

    fun getXAxis(): XAxis = xAxis

    override fun getLineData(): LineData = data

    fun setDrawGridBackground(enabled: Boolean) {
        drawGridBackground = enabled
    }

    fun setScaleEnabled(enabled: Boolean) {
        scaleEnabled = enabled
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setPinchZoom(enabled: Boolean) {
        pinchZoom = enabled
    }

    fun setDragEnabled(enabled: Boolean) {
        dragEnabled = enabled
    }

    fun setOnChartValueSelectedListener(l: OnChartValueSelectedListener) {
        selectedListener = l
    }

    /** Entries were changed: work the bounds out again (drawn at the next invalidate). */
    fun notifyDataSetChanged() {
        data.notifyDataChanged()
    }

    /** Grows the lines from the left (x) and from the bottom (y) over the given milliseconds. */
    fun animateXY(durationMillisX: Int, durationMillisY: Int) {
        val animX = ValueAnimator.ofFloat(0f, 1f)
        animX.duration = durationMillisX.toLong()
        animX.addUpdateListener { phaseX = it.animatedValue as Float; invalidate() }
        val animY = ValueAnimator.ofFloat(0f, 1f)
        animY.duration = durationMillisY.toLong()
        animY.addUpdateListener { phaseY = it.animatedValue as Float; invalidate() }
        animX.start()
        animY.start()
    }

    private fun dp(value: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, resources.displayMetrics)

    private fun hasEntries() = data.entryCount() > 0

    // Bounds of the shown ranges, set at the start of each draw.
    private var xMin = 0f
    private var xMax = 1f
    private var yMin = 0f
    private var yMax = 1f

    private fun px(x: Float) = plot.left + (x - xMin) / (xMax - xMin) * plot.width()
    private fun py(y: Float) = plot.bottom - (y - yMin) / (yMax - yMin) * plot.height()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!hasEntries()) return

        xMin = data.xMin
        xMax = if (data.xMax > data.xMin) data.xMax else data.xMin + 1f
        axisLeft.dataMinimum = data.yMin
        axisRight.dataMinimum = data.yMin
        yMin = axisLeft.axisMinimum
        yMax = if (data.yMax > yMin) data.yMax else yMin + 1f
        val yLabels = axisLeft.labelValues(yMin, yMax, 0f)
        yMax = maxOf(yMax, yLabels.lastOrNull() ?: yMax)
        val xLabels = xAxis.labelValues(xMin, xMax, 1f)

        // Room for the labels beside and under the plot, the legend and the description.
        textPaint.textSize = dp(axisLeft.textSize)
        val leftRoom = if (axisLeft.isEnabled) (yLabels.maxOfOrNull { textPaint.measureText(axisLeft.labelFormatter().getAxisLabel(it, axisLeft)) } ?: 0f) + dp(6f) else 0f
        textPaint.textSize = dp(xAxis.textSize)
        val bottomRoom = if (xAxis.isEnabled) textPaint.textSize + dp(6f) else 0f
        val legendRoom = if (legend.isEnabled || (description.isEnabled && description.text.isNotEmpty())) dp(legend.textSize) + dp(8f) else 0f
        val edge = dp(8f)
        plot.set(paddingLeft + edge + leftRoom, paddingTop + edge, width - paddingRight - edge, height - paddingBottom - edge - bottomRoom - legendRoom)
        if (plot.width() <= 0f || plot.height() <= 0f) return

        if (drawGridBackground) {
            paint.style = Paint.Style.FILL
            paint.color = Color.rgb(240, 240, 240)
            canvas.drawRect(plot, paint)
        }
        drawYAxis(canvas, yLabels)
        drawXAxis(canvas, xLabels)

        for (i in 0 until data.dataSetCount) {
            drawDataSet(canvas, data.getDataSetByIndex(i))
        }
        drawHighlight(canvas)
        drawLegendAndDescription(canvas)
    }

    private fun drawYAxis(canvas: Canvas, labels: List<Float>) {
        paint.style = Paint.Style.STROKE
        if (axisLeft.isEnabled) {
            if (axisLeft.isDrawGridLinesEnabled()) {
                paint.color = axisLeft.gridColor
                paint.strokeWidth = axisLeft.gridLineWidth
                for (v in labels) canvas.drawLine(plot.left, py(v), plot.right, py(v), paint)
            }
            paint.color = axisLeft.axisLineColor()
            paint.strokeWidth = 1f
            canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint)
            textPaint.textSize = dp(axisLeft.textSize)
            textPaint.color = axisLeft.textColor
            textPaint.textAlign = Paint.Align.RIGHT
            for (v in labels) {
                canvas.drawText(axisLeft.labelFormatter().getAxisLabel(v, axisLeft), plot.left - dp(4f), py(v) + textPaint.textSize / 3, textPaint)
            }
        }
        if (axisRight.isEnabled) {
            paint.color = axisRight.axisLineColor()
            paint.strokeWidth = 1f
            canvas.drawLine(plot.right, plot.top, plot.right, plot.bottom, paint)
        }
    }

    private fun drawXAxis(canvas: Canvas, labels: List<Float>) {
        if (!xAxis.isEnabled) return
        paint.style = Paint.Style.STROKE
        if (xAxis.isDrawGridLinesEnabled()) {
            paint.color = xAxis.gridColor
            paint.strokeWidth = xAxis.gridLineWidth
            for (v in labels) canvas.drawLine(px(v), plot.top, px(v), plot.bottom, paint)
        }
        paint.color = xAxis.axisLineColor()
        paint.strokeWidth = 1f
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint)
        textPaint.textSize = dp(xAxis.textSize)
        textPaint.color = xAxis.textColor
        textPaint.textAlign = Paint.Align.CENTER
        for (v in labels) {
            canvas.drawText(xAxis.labelFormatter().getAxisLabel(v, xAxis), px(v), plot.bottom + dp(4f) + textPaint.textSize, textPaint)
        }
    }

    /** The points drawn so far: all of them once the x animation has run. */
    private fun visiblePoints(set: ILineDataSet): List<Pair<Entry, android.graphics.PointF>> {
        val count = Math.ceil((set.entryCount * phaseX).toDouble()).toInt().coerceAtMost(set.entryCount)
        return List(count) {
            val e = set.getEntryForIndex(it)
            e to android.graphics.PointF(px(e.x), py(yMin + (e.y - yMin) * phaseY))
        }
    }

    private fun linePath(points: List<android.graphics.PointF>, mode: LineDataSet.Mode): Path {
        val path = Path()
        path.moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            val p0 = points[i - 1]
            val p1 = points[i]
            when (mode) {
                LineDataSet.Mode.LINEAR -> path.lineTo(p1.x, p1.y)
                LineDataSet.Mode.HORIZONTAL_BEZIER -> {
                    val midX = (p0.x + p1.x) / 2
                    path.cubicTo(midX, p0.y, midX, p1.y, p1.x, p1.y)
                }
            }
        }
        return path
    }

    private fun drawDataSet(canvas: Canvas, set: ILineDataSet) {
        val visible = visiblePoints(set)
        if (visible.isEmpty()) return
        val points = visible.map { it.second }

        if (set.isDrawFilledEnabled()) {
            val fillY = set.fillFormatter?.getFillLinePosition(set, this) ?: yMin
            val fill = linePath(points, set.mode)
            fill.lineTo(points.last().x, py(fillY))
            fill.lineTo(points.first().x, py(fillY))
            fill.close()
            val drawable = set.fillDrawable
            if (drawable != null) {
                canvas.save()
                canvas.clipPath(fill)
                drawable.setBounds(plot.left.toInt(), plot.top.toInt(), plot.right.toInt(), plot.bottom.toInt())
                drawable.draw(canvas)
                canvas.restore()
            } else {
                paint.style = Paint.Style.FILL
                paint.color = set.color
                paint.alpha = 85
                canvas.drawPath(fill, paint)
                paint.alpha = 255
            }
        }

        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidth
        canvas.drawPath(linePath(points, set.mode), paint)

        paint.style = Paint.Style.FILL
        paint.color = set.getCircleColor()
        for (p in points) canvas.drawCircle(p.x, p.y, set.circleRadius, paint)

        textPaint.textSize = dp(set.getValueTextSize())
        textPaint.color = axisLeft.textColor
        textPaint.textAlign = Paint.Align.CENTER
        for ((e, p) in visible) {
            canvas.drawText(set.getValueFormatter().getFormattedValue(e.y), p.x, p.y - set.circleRadius - dp(4f), textPaint)
        }
    }

    private fun drawHighlight(canvas: Canvas) {
        val h = highlighted ?: return
        if (h.dataSetIndex >= data.dataSetCount) return
        val set = data.getDataSetByIndex(h.dataSetIndex)
        paint.style = Paint.Style.STROKE
        paint.color = set.highLightColor
        paint.strokeWidth = dp(1f)
        canvas.drawLine(px(h.x), plot.top, px(h.x), plot.bottom, paint)
        if (set.isHorizontalHighlightIndicatorEnabled()) {
            canvas.drawLine(plot.left, py(h.y), plot.right, py(h.y), paint)
        }
    }

    private fun drawLegendAndDescription(canvas: Canvas) {
        val baseline = height - paddingBottom - dp(8f)
        if (legend.isEnabled) {
            textPaint.textSize = dp(legend.textSize)
            textPaint.color = legend.textColor
            textPaint.textAlign = Paint.Align.LEFT
            var x = plot.left
            val box = textPaint.textSize
            for (i in 0 until data.dataSetCount) {
                val set = data.getDataSetByIndex(i)
                paint.style = Paint.Style.FILL
                paint.color = set.color
                canvas.drawRect(x, baseline - box, x + box, baseline, paint)
                x += box + dp(4f)
                canvas.drawText(set.label, x, baseline, textPaint)
                x += textPaint.measureText(set.label) + dp(12f)
            }
        }
        if (description.isEnabled && description.text.isNotEmpty()) {
            textPaint.textSize = dp(description.textSize)
            textPaint.color = description.textColor
            textPaint.textAlign = Paint.Align.RIGHT
            canvas.drawText(description.text, plot.right, baseline, textPaint)
        }
    }

    /** A tap selects the nearest value (by x); tapping the selected one again clears it. */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled || !hasEntries()) return false
        if (event.actionMasked == MotionEvent.ACTION_UP && plot.width() > 0f) {
            var best: Highlight? = null
            var bestEntry: Entry? = null
            var bestDistance = Float.MAX_VALUE
            for (i in 0 until data.dataSetCount) {
                val set = data.getDataSetByIndex(i)
                for (j in 0 until set.entryCount) {
                    val e = set.getEntryForIndex(j)
                    val distance = Math.abs(px(e.x) - event.x)
                    if (distance < bestDistance) {
                        bestDistance = distance
                        best = Highlight(e.x, e.y, i)
                        bestEntry = e
                    }
                }
            }
            val current = highlighted
            if (best == null || (current != null && current.x == best.x && current.dataSetIndex == best.dataSetIndex)) {
                highlighted = null
                selectedListener?.onNothingSelected()
            } else {
                highlighted = best
                selectedListener?.onValueSelected(bestEntry, best)
            }
            invalidate()
        }
        return true
    }
}
