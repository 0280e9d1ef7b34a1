/*
 * Keeps the block's left edge in blockLeft, between 0 and totalSlide: the view width minus one
 * block, the block being a circle as wide as the view is high. A drag must start on the block, and
 * each move updates the position and calls onBlockPositionChanged. On release or cancel the block
 * either opens and stays at the end, or goes back to 0 through closeToggle, which also reports the
 * new position.
 */
package com.torbenix.module_device.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Slide-to-open bar: a round block is dragged from the left end of the track; reaching the right
 * end reports [SlideToggleListener.onSlideOpen], letting go earlier springs the block back.
 */
class SlideToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface SlideToggleListener {
        fun onBlockPositionChanged(view: SlideToggleView, leftBlockPosition: Int, rightBlockPosition: Int, totalSlidePosition: Int)
        fun onSlideOpen(view: SlideToggleView)
    }

    private var listener: SlideToggleListener? = null
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#D4E5FF") }
    private val blockPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#4D92FC") }
    private var blockLeft = 0f
    private var downX = 0f
    private var dragging = false

    fun setSlideToggleListener(listener: SlideToggleListener) {
        this.listener = listener
    }

    private val blockSize get() = height.toFloat()
    private val totalSlide get() = (width - blockSize).coerceAtLeast(0f)

    /** Puts the block back at the start. */
    fun closeToggle() {
        blockLeft = 0f
        moved()
    }

    private fun moved() {
        listener?.onBlockPositionChanged(this, blockLeft.toInt(), (blockLeft + blockSize).toInt(), totalSlide.toInt())
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, trackPaint)
        canvas.drawCircle(blockLeft + r, r, r, blockPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A down outside the block returns false, so the view gets no more events for that
                // gesture.
                dragging = event.x in blockLeft..blockLeft + blockSize
                // downX keeps the finger's offset inside the block, so the block does not jump
                // under the finger.
                downX = event.x - blockLeft
                return dragging
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                blockLeft = (event.x - downX).coerceIn(0f, totalSlide)
                moved()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Only a block pushed all the way to totalSlide counts as open; on a 300 × 60 view
                // it must reach 240.
                if (blockLeft >= totalSlide) listener?.onSlideOpen(this) else closeToggle()
            }
        }
        return true
    }
}
