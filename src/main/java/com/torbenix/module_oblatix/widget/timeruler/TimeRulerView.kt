/*
 * Maps time to horizontal position around the centre line at 60 dp per hour: xOf turns a time into
 * an x, and dragging shifts currentTime by the inverse amount. setCalstuff and clearVideoInfos
 * replace the bars, and moveTodate jumps without notifying. Only a finished touch reports
 * currentTime to the listener.
 */
package com.torbenix.module_oblatix.widget.timeruler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.util.Calendar

/**
 * A day's time ruler: the recorded spans of [currentDay] drawn as bars, the time under the centre line
 * moved by dragging; when a drag ends the listener gets that time.
 */
class TimeRulerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnMoveListener {
        fun moveFinish(mills: Long)
    }

    var currentDay: Calendar = Calendar.getInstance()

    /** The time under the centre line (ms). */
    var currentTime = System.currentTimeMillis()
        private set

    private val records = ArrayList<RecordInfo>()
    private var listener: OnMoveListener? = null
    private var lastX = 0f
    private val pxPerHour get() = resources.displayMetrics.density * 60
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10 * resources.displayMetrics.density }

    val recordInfos: List<RecordInfo> get() = records

    fun setListener(listener: OnMoveListener) {
        this.listener = listener
    }

    fun setCalstuff(infos: List<RecordInfo>) {
        records.clear()
        records.addAll(infos)
        invalidate()
    }

    fun clearVideoInfos() {
        records.clear()
        invalidate()
    }

    fun moveTodate(mills: Long) {
        currentTime = mills
        invalidate()
    }

    /**
     * With a density of 2 (120 px per hour), a time one hour after currentTime lies 120 px right
     * of centre.
     */
    private fun xOf(mills: Long) = width / 2f + (mills - currentTime) * pxPerHour / 3_600_000f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.parseColor("#6FA1F9")
        for (r in records) canvas.drawRect(xOf(r.startTime), height * 0.4f, xOf(r.endTime), height.toFloat(), paint)
        // A copy is set to midnight so that currentDay itself is not changed.
        val day = currentDay.clone() as Calendar
        day.set(Calendar.HOUR_OF_DAY, 0); day.set(Calendar.MINUTE, 0); day.set(Calendar.SECOND, 0); day.set(Calendar.MILLISECOND, 0)
        paint.color = Color.DKGRAY
        // 0..24 gives 25 ticks, the last at the following midnight.
        for (hour in 0..24) {
            val x = xOf(day.timeInMillis + hour * 3_600_000L)
            canvas.drawLine(x, height * 0.4f, x, height * 0.6f, paint)
            canvas.drawText("%02d:00".format(hour), x - paint.textSize, height * 0.3f, paint)
        }
        paint.color = Color.RED
        canvas.drawLine(width / 2f, 0f, width / 2f, height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> lastX = event.x
            MotionEvent.ACTION_MOVE -> {
                // Dragging right moves to earlier times: at 120 px per hour, a 60 px drag to the
                // right subtracts 1,800,000 ms, half an hour.
                currentTime -= ((event.x - lastX) * 3_600_000f / pxPerHour).toLong()
                lastX = event.x
                invalidate()
            }
            // Fires on every lift or cancel, also after a plain tap with no move.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> listener?.moveFinish(currentTime)
        }
        // Returning true keeps the move and up events coming after the down.
        return true
    }
}
