// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting.charts.LineChart): a plain chart
// view that keeps its LineData and draws the left and bottom axes, the left axis's grid, the
// curved lines, their fill, circles and value texts. Only the members the app calls.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

class LineChart(context: Context, attrs: AttributeSet?) : View(context, attrs), LineDataProvider {

    /** The chart's data; empty (no data sets) until the app sets some. */
    var data: LineData = LineData()
        set(value) {
            field = value
            value.notifyDataChanged()
            invalidate()
        }

    /**
     * Description and legend are kept but never drawn here; MPAndroidChart draws both by default.
     */
    val description = Description()
    val legend = Legend()
    @get:JvmName("axisLeftValue")
    val axisLeft = YAxis()
    /**
     * Kept but never drawn; MPAndroidChart draws the right axis unless it is disabled.
     */
    val axisRight = YAxis()
    private val xAxis = XAxis()

    // This stand-in draws no grid background, neither zooms nor drags and takes no taps; the
    // settings are kept as given.
    private var drawGridBackground = true
    private var touchEnabled = true
    private var scaleEnabled = true
    private var pinchZoom = false
    private var dragEnabled = true

    private var selectedListener: OnChartValueSelectedListener? = null
    private var phaseX = 1f
    private var phaseY = 1f

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val plot = RectF()

    fun getAxisLeft(): YAxis = axisLeft

    fun getXAxis(): XAxis = xAxis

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

    /**
     * Kept but never called, since this stub takes no taps; MPAndroidChart calls it when a tapped
     * value is highlighted.
     */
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
        yMin = axisLeft.axisMinimum
        yMax = if (data.yMax > yMin) data.yMax else yMin + 1f
        val yLabels = axisLeft.labelValues(yMin, yMax, 0f)
        yMax = maxOf(yMax, yLabels.lastOrNull() ?: yMax)
        val xLabels = xAxis.labelValues(xMin, xMax, 1f)

        // Room for the labels beside and under the plot.
        textPaint.textSize = dp(axisLeft.textSize)
        val leftRoom = if (axisLeft.isEnabled) (yLabels.maxOfOrNull { textPaint.measureText(axisLeft.labelFormatter().getAxisLabel(it, axisLeft)) } ?: 0f) + dp(6f) else 0f
        textPaint.textSize = dp(xAxis.textSize)
        val bottomRoom = if (xAxis.isEnabled) textPaint.textSize + dp(6f) else 0f
        val edge = dp(8f)
        plot.set(paddingLeft + edge + leftRoom, paddingTop + edge, width - paddingRight - edge, height - paddingBottom - edge - bottomRoom)
        if (plot.width() <= 0f || plot.height() <= 0f) return

        drawYAxis(canvas, yLabels)
        drawXAxis(canvas, xLabels)

        for (i in 0 until data.dataSetCount) {
            drawDataSet(canvas, data.getDataSetByIndex(i))
        }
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
    }

    private fun drawXAxis(canvas: Canvas, labels: List<Float>) {
        if (!xAxis.isEnabled) return
        paint.style = Paint.Style.STROKE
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

    private fun linePath(points: List<android.graphics.PointF>): Path {
        val path = Path()
        path.moveTo(points[0].x, points[0].y)
        for (i in 1 until points.size) {
            val p0 = points[i - 1]
            val p1 = points[i]
            val midX = (p0.x + p1.x) / 2
            // Always a cubic curve here; MPAndroidChart draws straight segments unless the data
            // set's mode is a bezier one.
            path.cubicTo(midX, p0.y, midX, p1.y, p1.x, p1.y)
        }
        return path
    }

    private fun drawDataSet(canvas: Canvas, set: ILineDataSet) {
        val visible = visiblePoints(set)
        if (visible.isEmpty()) return
        val points = visible.map { it.second }

        if (set.isDrawFilledEnabled()) {
            val fillY = set.fillFormatter?.getFillLinePosition(set, this) ?: yMin
            val fill = linePath(points)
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
            }
        }

        paint.style = Paint.Style.STROKE
        paint.color = set.color
        paint.strokeWidth = set.lineWidth
        canvas.drawPath(linePath(points), paint)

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
}
