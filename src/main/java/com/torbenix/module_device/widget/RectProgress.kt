/*
 * Holds progress from 0 to 100 and draws a rounded white fill rising from the bottom over a
 * translucent track. Every touch event sets progress from the finger's height, so a tap jumps
 * straight there. Down and move call the changed listener; up calls it and then the end listener.
 * setProgressNotAnim sets the value from code without calling either listener.
 */
package com.torbenix.module_device.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Vertical 0–100 % bar (lamp brightness): drag up or down to change it; the changed listener
 * follows the finger, the end listener gets the value when the finger lifts.
 */
class RectProgress @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    fun interface OnProgressChangedListener {
        fun onProgressChanged(max: Int, progress: Int)
    }

    fun interface OnProgressChangedEndListener {
        fun onProgressChangedEnd(progress: Int)
    }

    private val max = 100
    var progress = 0
        private set
    private var changedListener: OnProgressChangedListener? = null
    private var changedEndListener: OnProgressChangedEndListener? = null
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val fgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()

    fun setChangedListener(listener: OnProgressChangedListener) {
        changedListener = listener
    }

    fun setChangedEndListener(listener: OnProgressChangedEndListener) {
        changedEndListener = listener
    }

    /** Shows [progress] at once, without telling the listeners. */
    fun setProgressNotAnim(progress: Int) {
        this.progress = progress.coerceIn(0, max)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val radius = width / 6f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, bgPaint)
        // The fill starts at the unfilled share of the height: progress 25 on a 200 px view starts
        // it at 150 px.
        rect.top = height * (1 - progress / max.toFloat())
        canvas.drawRoundRect(rect, radius, radius, fgPaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (height == 0) return false
        // The top edge maps to 100 and the bottom to 0, and touches beyond either end clamp; y 50
        // on a 200 px view gives 75.
        progress = ((1 - event.y / height) * max).toInt().coerceIn(0, max)
        invalidate()
        // Other actions, such as ACTION_CANCEL, still move progress but reach no listener.
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> changedListener?.onProgressChanged(max, progress)
            MotionEvent.ACTION_UP -> {
                changedListener?.onProgressChanged(max, progress)
                changedEndListener?.onProgressChangedEnd(progress)
            }
        }
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }
}
