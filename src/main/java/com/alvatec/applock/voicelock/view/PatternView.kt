/*
 * Turns touches into a pattern. onTouchEvent records the finger position and appends newly reached
 * dots to selectedDots in order. onDraw renders lines between those dots, a line to the finger
 * while drawing, and then the nine dots. Dot positions come from a square grid centred in the view
 * and are recomputed from the current width and height on each use. The joined string goes to the
 * setOnCheckPattern callback on release; the colours and the selected-dot bitmap can be changed at
 * any time and trigger a redraw.
 */
package com.alvatec.applock.voicelock.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.alvatec.applock.voicelock.R
import kotlin.math.hypot
import kotlin.math.min

/**
 * 3x3 pattern pad of the unlock screens. Dots are numbered 0-8 row by row; a drag selects dots and
 * lifting the finger reports them joined (e.g. "048"), the format stored in "password_pattern".
 * The drawing stays on screen until the next touch or clearPattern.
 */
class PatternView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Dot numbers in selection order; onTouchEvent never adds a dot twice, so it holds at most
     * nine.
     */
    private val selectedDots = mutableListOf<Int>()
    private var onCheckPattern: ((result: String) -> Unit)? = null
    private var selectBitmap: Bitmap? = null
    private var touchX = 0f
    private var touchY = 0f
    private var isDrawing = false
    private val paintPath = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        // 6 dp converted to pixels with the display density.
        strokeWidth = 6 * resources.displayMetrics.density
        color = ContextCompat.getColor(context, R.color.color_4668FF)
    }
    /**
     * Copies the path colour at construction; setColorPath keeps both in step afterwards.
     */
    private val paintSelectedDot = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = paintPath.color }
    private val paintDot = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.gray)
    }

    fun setOnCheckPattern(callback: (result: String) -> Unit) {
        onCheckPattern = callback
    }

    fun setColorPath(@ColorRes colorRes: Int) {
        paintPath.color = ContextCompat.getColor(context, colorRes)
        paintSelectedDot.color = paintPath.color
        invalidate()
    }

    fun setSelectResource(bitmap: Bitmap) {
        selectBitmap = bitmap
        invalidate()
    }

    fun clearPattern() {
        selectedDots.clear()
        isDrawing = false
        invalidate()
    }

    /**
     * One cell of the square grid is the shorter view side over three, e.g. a 900x1200 px view
     * gives 300.
     */
    private val cellSize: Float
        get() = min(width, height) / 3f

    /**
     * The column is dot % 3, and the offset centres the grid horizontally; for 900x1200, dot 4 has
     * x = 0 + 1.5 * 300 = 450.
     */
    private fun centerX(dot: Int) = (width - 3 * cellSize) / 2 + (dot % 3 + 0.5f) * cellSize

    /**
     * The row is dot / 3; for 900x1200 the grid starts at (1200 - 900) / 2 = 150, so dot 4 has y =
     * 150 + 450 = 600.
     */
    private fun centerY(dot: Int) = (height - 3 * cellSize) / 2 + (dot / 3 + 0.5f) * cellSize

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // A new touch wipes the previous drawing before the new one starts.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            clearPattern()
            isDrawing = true
        }
        touchX = event.x
        touchY = event.y
        // A dot joins the pattern once the finger comes within a third of a cell of its centre.
        (0..8).firstOrNull { hypot(touchX - centerX(it), touchY - centerY(it)) < cellSize / 3 }
            ?.takeIf { it !in selectedDots }
            ?.let { selectedDots.add(it) }
        // The result is reported only when the finger lifts; it is an empty string if no dot was
        // reached.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            isDrawing = false
            onCheckPattern?.invoke(selectedDots.joinToString(""))
        }
        invalidate()
        // Every event is consumed so that the move and up events of the gesture keep arriving.
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Segments join consecutive dots in selection order, so a single dot draws no line.
        for (i in 1 until selectedDots.size) {
            canvas.drawLine(
                centerX(selectedDots[i - 1]), centerY(selectedDots[i - 1]),
                centerX(selectedDots[i]), centerY(selectedDots[i]), paintPath
            )
        }
        if (isDrawing && selectedDots.isNotEmpty()) {
            canvas.drawLine(centerX(selectedDots.last()), centerY(selectedDots.last()), touchX, touchY, paintPath)
        }
        // The dot radius is an eighth of a cell. A selected bitmap fills a square reaching twice
        // the radius from the centre, e.g. for a 300 px cell the radius is 37.5 and the bitmap is
        // 150 px wide.
        val radius = cellSize / 8
        for (dot in 0..8) {
            val bitmap = selectBitmap
            // Without a bitmap, selected dots are drawn as circles in the path colour.
            if (dot in selectedDots && bitmap != null) {
                val size = radius * 2
                canvas.drawBitmap(
                    bitmap, null,
                    RectF(centerX(dot) - size, centerY(dot) - size, centerX(dot) + size, centerY(dot) + size), null
                )
            } else {
                canvas.drawCircle(centerX(dot), centerY(dot), radius, if (dot in selectedDots) paintSelectedDot else paintDot)
            }
        }
    }
}
