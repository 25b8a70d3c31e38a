/*
 * ImageView that can draw its image as a circle or as a rounded rectangle, chosen by the roundMode
 * attribute, with the corner radius taken from roundRadius. In circle mode onMeasure makes the
 * view square. For both shaped modes, onDraw renders the drawable into a view-sized bitmap through
 * drawable2Bitmap and paints that bitmap through a BitmapShader into the shape. The normal mode
 * draws the drawable through the image matrix. The bitmap is rebuilt on every draw.
 */
package com.synolix.walkingmoney.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.common.CommonUtils

import kotlin.math.min

class RoundImageView : ImageView {

    companion object {
        const val MODE_NORMAL = 0
        const val MODE_CIRCLE = 1
        const val MODE_ROUND = 2
    }
    var paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.DITHER_FLAG)
    /**
     * The default is 10 dp converted to pixels, and the constructor keeps it unless roundRadius is
     * set; that attribute is read as a plain integer.
     */
    var currentRadius = CommonUtils.dp2px(10F).toInt();
    var currentMode = MODE_NORMAL

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null) : this(
        context,
        attributeSet,
        0
    )

    @SuppressLint("CustomViewStyleable")
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        val array =
            context.obtainStyledAttributes(
                attributeSet,
                R.styleable.RoundImageView,
                defStyleAttr,
                0
            )

        // Any integer is accepted here; a value other than 0, 1 or 2 draws nothing inside the
        // padded branch of onDraw.
        currentMode = if (array.hasValue(R.styleable.RoundImageView_roundMode)){
            array.getInt(R.styleable.RoundImageView_roundMode, MODE_NORMAL)
        }else{
            MODE_NORMAL
        }
        currentRadius = if (array.hasValue(R.styleable.RoundImageView_roundRadius)){
            array.getInt(R.styleable.RoundImageView_roundRadius, currentRadius)
        }else{
            currentRadius
        }

        array.recycle()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (currentMode == MODE_CIRCLE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            // Measures normally first and then sets both sides to the smaller one, so 120x80
            // becomes 80x80.
            val min = min(measuredWidth, measuredHeight)
            setMeasuredDimension(min, min)
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }

    override fun onDraw(canvas: Canvas) {
        // Nothing is drawn when there is no drawable or when its intrinsic size is zero.
        if (drawable == null) {
            return
        }
        if (drawable.intrinsicWidth == 0 || drawable.intrinsicHeight == 0) {
            return
        }
        // With no image matrix and no top or left padding, the drawable is drawn as it is, without
        // any rounding.
        if (imageMatrix == null && paddingTop == 0 && paddingLeft == 0) {
            drawable.draw(canvas)
        } else {
            // The saved count is restored at the end, which undoes the clip, the translate and any
            // matrix concat made below.
            val saveCount = canvas.saveCount
            canvas.save()
            if (cropToPadding) {
                val scrollX = scrollX
                val scrollY = scrollY
                canvas.clipRect(
                    scrollX + paddingLeft, scrollY + paddingTop,
                    scrollX + right - left - paddingRight,
                    scrollY + bottom - top - paddingBottom
                )
            }
            canvas.translate(paddingLeft.toFloat(), paddingTop.toFloat())
            when (currentMode) {
                MODE_CIRCLE -> {
                    val bitmap = drawable2Bitmap(drawable)
                    // CLAMP repeats the edge pixels wherever the shape reaches past the bitmap.
                    paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
                    // The canvas is translated by the padding, so the circle is centred in the area
                    // inside the padding and fits its shorter side.
                    val contentWidth = width - paddingLeft - paddingRight
                    val contentHeight = height - paddingTop - paddingBottom
                    // For example, a 100x80 view with 10 px padding on every side gives an 80x60
                    // area, a centre at (40, 30) and a radius of 30.
                    canvas.drawCircle(contentWidth / 2f, contentHeight / 2f, min(contentWidth, contentHeight) / 2f, paint)

                }
                MODE_ROUND -> {
                    // 取出bitmap
                    // 创建渲染器
                    val bitmap = drawable2Bitmap(drawable)
                    paint.shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)

                    // The canvas is already translated by the padding, so the rect starts at 0 and
                    // spans the area inside the padding.
                    val rectF = RectF(
                        0f,
                        0f,
                        (width - paddingLeft - paddingRight).toFloat(),
                        (height - paddingTop - paddingBottom).toFloat()
                    )
                    canvas.drawRoundRect(
                        rectF,
                        currentRadius.toFloat(),
                        currentRadius.toFloat(),
                        paint
                    )

                }
                MODE_NORMAL -> {
                    if (imageMatrix != null) {
                        canvas.concat(imageMatrix);
                    }
                    drawable.draw(canvas);
                }
            }
            canvas.restoreToCount(saveCount);

        }

    }

    private fun drawable2Bitmap(drawable: Drawable): Bitmap {
        // The bitmap covers the whole view in ARGB_8888, and the image matrix is applied so the
        // drawable lands where that matrix puts it.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        if (imageMatrix != null) {
            canvas.concat(imageMatrix)
        }
        drawable.draw(canvas)
        return bitmap
    }


}
