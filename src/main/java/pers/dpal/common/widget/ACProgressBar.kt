/*
 * Draws a rounded horizontal bar split into four labelled quarters, with a fill whose width is
 * progress out of count. Lifting a touch snaps progress to 0, 25, 50, 75 or 100, redraws the bar
 * and notifies onProgressListener. onDraw recomputes bgRectF and barWidth on every frame, and
 * onTouchEvent reads them, so tap mapping depends on a prior draw. Under wrap_content, onMeasure
 * fixes the height from the bar, stroke, spacing and label sizes.
 */
package pers.dpal.common.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import pers.dpal.common.util.DensityUtil

class ACProgressBar : View {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // In Kotlin this body runs after the property initializers, so paint and textPaint already
        // exist here.
        paint.isAntiAlias = true
        textPaint.isAntiAlias = true
        textPaint.textSize = 36f
        textPaint.color = Color.parseColor("#0036FF")
    }

    //高度50dp
    var barHeight = DensityUtil.dp2px(50f)
    //进度总数
    var count = 100
    //宽
    var barWidth = 0f

    //stroke内圈
    var circleStrokeWidth = DensityUtil.dp2px(13.5f)
    val texts = arrayOf("自动", "低速", "中速", "高速")
    /**
     * The setter redraws on every assignment; the value is not clamped to count.
     */
    var progress = 0
        set(value) {
            field = value
            invalidate()
        }

    val paint = Paint()
    val textPaint = Paint()
    val textRect = Rect()
    val bgRectF = RectF()
    val progressRectF = RectF()
    private val roundRect = RectF()

    var onProgressListener: ((progress: Int) -> Unit)? = null


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //如果系统没有指定此view的高度
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            // Only the first label's bounds set the measured height.
            textPaint.getTextBounds(texts[0], 0, texts[0].length, textRect)
            // The height is barHeight plus a stroke on each side, plus barTextSpace and the label
            // height, forced to EXACTLY.
            val measureSpec = MeasureSpec.makeMeasureSpec(
                (barHeight + circleStrokeWidth * 2 + barTextSpace + textRect.height()).toInt(),
                MeasureSpec.EXACTLY
            )
            setMeasuredDimension(widthMeasureSpec, measureSpec)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        bgRectF.let {
            // Each end is inset by half the bar height plus the stroke so the round caps fit
            // inside the view; barWidth is the span between them.
            it.left = (barHeight / 2 + circleStrokeWidth).toFloat()
            it.right = width.toFloat() - barHeight / 2 - circleStrokeWidth
            it.top = circleStrokeWidth.toFloat()
            it.bottom = circleStrokeWidth + barHeight.toFloat()
            barWidth = it.width() // 可用宽度
        }
        //进度条bound
        progressRectF.set(bgRectF)

        //bar背景
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.color = Color.parseColor("#D4E5FF")
        paint.strokeWidth = circleStrokeWidth.toFloat()
        // A radius of half the bar height gives fully semicircular ends.
        canvas?.drawRoundRect(bgRectF, (barHeight / 2).toFloat(), (barHeight / 2).toFloat(), paint)

        //进度
        if (progress > 0) {
            paint.style = Paint.Style.FILL
            paint.color = Color.parseColor("#4D92FC")
            // The right edge uses the same offset as bgRectF.left. For example, progress 50, count
            // 100 and barWidth 600 end the fill 300 px past the left edge.
            progressRectF.right =
                (progress.toFloat() / count * barWidth) + (barHeight / 2) + circleStrokeWidth
            paint.style = Paint.Style.FILL
            canvas?.drawRect(progressRectF, paint)
        }

        paint.color = Color.parseColor("#FBFBFB")
        paint.strokeWidth = 3f
        //分隔线与文字
        for (i in 0..3) {
            textPaint.getTextBounds(texts[i], 0, texts[i].length, textRect)
            // Each label sits at i/4 of barWidth; with barWidth 600, label 2 sits 300 px in.
            var textX =
                (barHeight / 2) + circleStrokeWidth + (i.toFloat() / 4 * barWidth)

            // For i from 1 to 3, a divider spans the stroke-padded height at textX and the label
            // is centered on it; label 0 stays at the left edge.
            if (i == 4) {
                //offset
                textX -= textRect.width()
            } else if (i > 0) {
                //大于0
                canvas?.drawLine(
                    textX, 0f,
                    textX,
                    (circleStrokeWidth * 2 + barHeight).toFloat(), paint
                )
                textX -= textRect.width().toFloat() / 2
            }
            // Every label is shifted right by a fixed 35 dp, and its baseline sits near the
            // vertical middle of the bar.
            canvas?.drawText(
                texts[i],
                (textX + DensityUtil.dp2px(35f)),
                (circleStrokeWidth * 2 + barHeight).toFloat() / 2 + circleStrokeWidth / 3,
                textPaint
            )
        }
    }

    /**
     * Used only by onMeasure, as the gap between the bar and its labels.
     */
    val barTextSpace = 12f
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        val x = event?.x ?: 0f
        when (event?.action) {
            // Consuming DOWN is what makes the view receive the matching UP.
            MotionEvent.ACTION_DOWN -> {
                //消费按下事件
                return true
            }

            MotionEvent.ACTION_UP -> {
                progress = ((x - bgRectF.left) / barWidth * 100).toInt()

                // The thresholds at 1/8, 3/8, 5/8 and 7/8 snap to the nearest quarter. With left
                // 100 and barWidth 800, x = 300 is below 400 but not below 200, so it gives 25.
                when {
                    x < bgRectF.left + barWidth / 8 -> progress = 0
                    x < bgRectF.left + (barWidth / 8 * 3) -> progress = 25
                    x < bgRectF.left + (barWidth / 8 * 5) -> progress = 50
                    x < bgRectF.left + (barWidth / 8 * 7) -> progress = 75
                    else -> progress = 100
                }

                // The listener gets the snapped value after the setter has already triggered a
                // redraw.
                onProgressListener?.invoke(progress)
                invalidate()
                return true
            }
        }
        // MOVE, CANCEL and other actions fall through to the default View handling.
        return super.onTouchEvent(event)
    }

}
