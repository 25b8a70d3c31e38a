package com.synolix.walkingmoney.modules.scratchcard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

import com.synolix.walkingmoney.common.CommonUtils

/**
 * 刮奖区域：底下是奖励文字和图标，上面盖一层涂层。手指划过的地方擦掉涂层，
 * 刮开的面积够了就整张揭开，并回调一次 listener
 */
class GuaGuaKaView : View {

    companion object {
        //刮开多少比例算刮完
        private const val FINISH_PERCENT = 0.5f
        //统计刮开面积用的网格 GRID x GRID
        private const val GRID = 20
    }

    private var text = ""
    @DrawableRes
    private var coverRes = 0
    private var icon: Drawable? = null

    //涂层，擦掉的部分变透明
    private var coverBitmap: Bitmap? = null
    private var coverCanvas: Canvas? = null
    private val path = Path()
    private var lastX = 0f
    private var lastY = 0f

    private val scratched = BooleanArray(GRID * GRID)
    private var scratchedCount = 0
    private var finished = false
    private var listener: (() -> Unit)? = null

    private val erasePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        erasePaint.style = Paint.Style.STROKE
        erasePaint.strokeCap = Paint.Cap.ROUND
        erasePaint.strokeJoin = Paint.Join.ROUND
        erasePaint.strokeWidth = CommonUtils.dp2px(24f)
        erasePaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        textPaint.color = Color.parseColor("#FF3D58")
        textPaint.textSize = CommonUtils.dp2px(28f)
        textPaint.isFakeBoldText = true
    }

    /**
     * 刮完（揭开）时回调，每张卡一次
     */
    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    /**
     * 换一张新卡：奖励文字、涂层图片、奖励图标，涂层重新盖上
     */
    fun initData(text: String, @DrawableRes cover: Int, @DrawableRes icon: Int) {
        this.text = text
        this.coverRes = cover
        this.icon = ContextCompat.getDrawable(context, icon)
        finished = false
        scratched.fill(false)
        scratchedCount = 0
        makeCover()
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!finished) makeCover()
    }

    private fun makeCover() {
        if (width <= 0 || height <= 0) return
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // 没有涂层图片时用灰色涂层
        canvas.drawColor(Color.LTGRAY)
        if (coverRes != 0) {
            ContextCompat.getDrawable(context, coverRes)?.let {
                it.setBounds(0, 0, width, height)
                it.draw(canvas)
            }
        }
        coverBitmap = bitmap
        coverCanvas = canvas
        path.reset()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 图标在左，文字在右，整体居中
        val side = height / 2
        val gap = side / 4
        val textWidth = textPaint.measureText(text)
        val start = (width - side - gap - textWidth) / 2
        icon?.let {
            it.setBounds(start.toInt(), (height - side) / 2, start.toInt() + side, (height + side) / 2)
            it.draw(canvas)
        }
        val baseline = height / 2 - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, start + side + gap, baseline, textPaint)
        if (!finished) {
            coverBitmap?.let { canvas.drawBitmap(it, 0f, 0f, null) }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (finished) return false
        val x = event.x
        val y = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent?.requestDisallowInterceptTouchEvent(true)
                path.moveTo(x, y)
                markLine(x, y, x, y)
            }
            MotionEvent.ACTION_MOVE -> {
                path.lineTo(x, y)
                markLine(lastX, lastY, x, y)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                parent?.requestDisallowInterceptTouchEvent(false)
                if (scratchedCount >= FINISH_PERCENT * GRID * GRID) {
                    // 刮够了：整张揭开
                    finished = true
                    invalidate()
                    listener?.invoke()
                }
                return true
            }
        }
        lastX = x
        lastY = y
        coverCanvas?.drawPath(path, erasePaint)
        invalidate()
        return true
    }

    /**
     * 记下手指从 (x1,y1) 到 (x2,y2) 擦过的网格
     */
    private fun markLine(x1: Float, y1: Float, x2: Float, y2: Float) {
        if (width <= 0 || height <= 0) return
        val radius = erasePaint.strokeWidth / 2
        val length = Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        val steps = (length / (radius / 2)).toInt() + 1
        val cellW = width.toFloat() / GRID
        val cellH = height.toFloat() / GRID
        for (s in 0..steps) {
            val px = x1 + (x2 - x1) * s / steps
            val py = y1 + (y2 - y1) * s / steps
            val fromX = ((px - radius) / cellW).toInt().coerceAtLeast(0)
            val toX = ((px + radius) / cellW).toInt().coerceAtMost(GRID - 1)
            val fromY = ((py - radius) / cellH).toInt().coerceAtLeast(0)
            val toY = ((py + radius) / cellH).toInt().coerceAtMost(GRID - 1)
            for (cx in fromX..toX) {
                for (cy in fromY..toY) {
                    val dx = (cx + 0.5f) * cellW - px
                    val dy = (cy + 0.5f) * cellH - py
                    if (dx * dx + dy * dy <= radius * radius && !scratched[cy * GRID + cx]) {
                        scratched[cy * GRID + cx] = true
                        scratchedCount++
                    }
                }
            }
        }
    }
}
