/*
 * Draws a rectangular border as a dashed line coloured by a rainbow sweep gradient and animates
 * it. Each size change rebuilds the gradient around the new centre and restarts a looping
 * animator. Its values shift the dash phase and redraw the view on every frame, so the dashes
 * travel around the frame. stopAnimation halts the loop until the next size change starts it
 * again.
 */
package com.synolix.walkingmoney.common.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

import com.synolix.walkingmoney.common.CommonUtils

class RainbowFrameView : View {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    //边框的宽度
    private val strokeWidth = CommonUtils.dp2px(4f)
    private var gradient: SweepGradient? = null
    private var animator: ValueAnimator? = null
    constructor(context: Context): this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context,
        attributeSet,
        0
    )

    constructor(context: Context,attributeSet: AttributeSet? , defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        paint.strokeCap = Paint.Cap.ROUND
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidth
        paint.color = Color.RED
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Red at both ends of the colour list makes the sweep seamless where the angle wraps
        // around, and null positions spread the seven colours evenly.
        gradient = SweepGradient(
            (w / 2).toFloat(), (h / 2).toFloat(), intArrayOf(
                Color.RED,Color.GREEN,Color.YELLOW,Color.BLUE,Color.GREEN,Color.YELLOW,Color.RED
            ), null
        )
        paint.shader = gradient

        // Dash and gap are each (w+h)/2, which together make half the perimeter. For w=200 and
        // h=100, each is 150 and the phase runs from 0 to 600 over 4 s, one full perimeter per
        // loop.
        startAnimation(floatArrayOf(((w + h) / 2f), ((w + h) / 2f)), 4000)
    }

    override fun draw(canvas: Canvas?) {
        super.draw(canvas)
        val rectF =
            RectF(
                strokeWidth / 2,
                strokeWidth / 2,
                width - strokeWidth / 2,
                height - strokeWidth / 2
            )
        canvas?.drawRoundRect(rectF, 0f, 0f, paint)
    }

    private fun startAnimation(intervals: FloatArray, duration: Long) {
        // Cancels any earlier animator so that repeated size changes do not leave two running.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(0f, (2f * (width + height)))
        animator?.addUpdateListener {
            val phase = it.animatedValue as Float
            paint.pathEffect = DashPathEffect(intervals, phase)
            invalidate()
        }
        animator?.interpolator = LinearInterpolator()
        animator?.repeatCount = ValueAnimator.INFINITE
        animator?.repeatMode = ValueAnimator.RESTART
        animator?.duration = duration
        animator?.start()
    }

    fun stopAnimation() {
        animator?.cancel()
        animator = null
    }
}
