package com.synolix.walkingmoney.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Environment

import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.modules.morningevening.MorningEveningActivity

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 生成早起/早睡打卡的分享海报（打卡天数、日期、应用名），在子线程里画好后存成 PNG 文件，
 * 结果通过 Listener 在子线程回调
 * @param dayNum 已打卡天数
 * @param pageType MorningEveningActivity.FLAG_MORNING_EVENING_MORNING / FLAG_MORNING_EVENING_EVENING
 */
class DrawLongPictureUtil(private val context: Context, private val dayNum: Int, private val pageType: Int) {

    companion object {
        private const val POSTER_WIDTH = 750
        private const val POSTER_HEIGHT = 1334
    }

    /**
     * Read on the worker thread when drawing ends, so set it before startDraw(); a UI caller must
     * switch threads itself.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onSuccess(path: String)
        fun onFail()
    }

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * Every run writes the same file name, so a later poster replaces an earlier one.
     */
    fun startDraw() {
        Thread(Runnable {
            try {
                val bitmap = drawPoster()
                val path = savePoster(bitmap)
                // Recycled only after the PNG is written, since compress() reads its pixels.
                bitmap.recycle()
                listener?.onSuccess(path)
            } catch (e: Exception) {
                e.printStackTrace()
                listener?.onFail()
            }
        }).start()
    }

    private fun drawPoster(): Bitmap {
        val isEvening = pageType == MorningEveningActivity.FLAG_MORNING_EVENING_EVENING
        // 750 × 1334 × 4 bytes per ARGB_8888 pixel is about 4 MB.
        val bitmap = Bitmap.createBitmap(POSTER_WIDTH, POSTER_HEIGHT, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Only the evening pageType gets the evening colors; any other value draws the morning
        // poster.
        canvas.drawColor(if (isEvening) Color.parseColor("#2B3A67") else Color.parseColor("#FF8A00"))

        // 中间的白色卡片
        val cardPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        cardPaint.color = Color.WHITE
        // The card spans x 60 to 690 and y 240 to 1000, which leaves a 60 px margin on each side
        // of the 750 px width.
        canvas.drawRoundRect(RectF(60f, 240f, POSTER_WIDTH - 60f, 1000f), 32f, 32f, cardPaint)

        val centerX = POSTER_WIDTH / 2f
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        // With center alignment, every drawText x below is the midpoint, 375.
        textPaint.textAlign = Paint.Align.CENTER

        textPaint.color = Color.WHITE
        textPaint.textSize = 64f
        textPaint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText(if (isEvening) "早睡打卡" else "早起打卡", centerX, 160f, textPaint)

        textPaint.color = Color.parseColor("#333333")
        textPaint.textSize = 40f
        textPaint.typeface = Typeface.DEFAULT
        canvas.drawText("我已坚持打卡", centerX, 400f, textPaint)

        textPaint.color = if (isEvening) Color.parseColor("#2B3A67") else Color.parseColor("#FF8A00")
        textPaint.textSize = 200f
        textPaint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText(dayNum.toString(), centerX, 660f, textPaint)

        textPaint.color = Color.parseColor("#333333")
        textPaint.textSize = 48f
        textPaint.typeface = Typeface.DEFAULT
        canvas.drawText("天", centerX, 760f, textPaint)

        textPaint.color = Color.parseColor("#999999")
        textPaint.textSize = 36f
        // Shows the date at drawing time, formatted yyyy.MM.dd.
        canvas.drawText(SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(Date()), centerX, 900f, textPaint)

        textPaint.color = Color.WHITE
        textPaint.textSize = 44f
        textPaint.typeface = Typeface.DEFAULT_BOLD
        canvas.drawText(context.getString(R.string.app_name), centerX, 1160f, textPaint)
        textPaint.textSize = 32f
        textPaint.typeface = Typeface.DEFAULT
        canvas.drawText("每天走路，一起来打卡", centerX, 1220f, textPaint)
        return bitmap
    }

    private fun savePoster(bitmap: Bitmap): String {
        // Falls back to internal files when external storage is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, "morning_evening_share.png")
        FileOutputStream(file).use { output ->
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)) {
                throw IllegalStateException("compress failed")
            }
        }
        return file.absolutePath
    }
}
