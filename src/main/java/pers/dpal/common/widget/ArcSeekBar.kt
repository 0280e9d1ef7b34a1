/*
 * Draws a draggable 240-degree arc slider that is open at the bottom, with a filled part and a
 * round thumb that follow currentValue between minValue and maxValue. onMeasure fixes the size
 * from arcRadius, thumbWidth and thumbShaderWidth. onSizeChanged places arcRectF around the centre
 * (width / 2, thumbWidth / 2 + arcRadius), which onDraw and the touch math share. onDraw paints
 * the track, the filled arc with sweepGradient, and the thumb, all through one reused Paint. A
 * touch becomes an angle along the arc and then currentValue, whose setter rebuilds the gradient
 * and redraws, and the listener receives the value truncated to Int.
 */
package pers.dpal.common.widget

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

import pers.dpal.common.R

class ArcSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Square bounding box of the arc, side 2 * arcRadius, with its top at thumbWidth / 2 so that
     * half the thumb fits above the arc.
     */
    val arcRectF = RectF()
    /**
     * Shader for the filled arc, rebuilt by setGradient and by onSizeChanged, and null until one
     * of them runs.
     */
    var sweepGradient: SweepGradient? = null
    val paint = Paint()

    /**
     * Sizes are in pixels; arcRadius, barWidth and thumbWidth keep these defaults unless the
     * layout XML sets them.
     */
    var arcRadius = 200f
    /**
     * Has no setter, so a new maxValue shows only after the next currentValue change or
     * invalidate.
     */
    var maxValue = 240f
    var barWidth = 35f
    var thumbWidth = 70f
    var thumbShaderWidth = 5f
    val barColors = intArrayOf(
        Color.parseColor("#35D0DD"),
        Color.parseColor("#1FD9C0"),
        Color.parseColor("#29ECB0")
    )
    val sweepMatric = Matrix()

    /**
     * 最小值和最大值，可用于设置不同的进度
     */
    var minValue: Float = 0f // 0最小梯度
        set(value) {
            field = value
            // Raising the minimum above the value pulls currentValue up through its setter, which
            // also redraws.
            if (currentValue < value) {
                currentValue = value
            }
        }
    var currentValue: Float = 0f
        set(value) {
            field = value
            // Every assignment, including those from touch handling, rebuilds the shader and
            // schedules onDraw.
            setGradient()
            invalidate()
        }

    /**
     * Receives currentValue truncated to Int; the flag is false for down and move events and true
     * only on release.
     */
    private var progressChangeListener: ((progress: Int, fromUser: Boolean) -> Unit)? = null


    init {
        // Draws in software so that the shadow layers set in onDraw appear on the arc and the
        // thumb, which hardware acceleration skips for shapes on older API levels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        paint.run {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.BEVEL
        }

        //处理自定义属性
        if (attrs != null) {
            initCustomAttrs(context, attrs)
        }
    }

    /**
     * 解析布局文件中自定义的值
     */
    private fun initCustomAttrs(context: Context, attrs: AttributeSet) {
        // Each attribute falls back to the field's current value, and the TypedArray is recycled
        // once read; thumbShaderWidth is not read from XML.
        val typedArray: TypedArray? = context.obtainStyledAttributes(attrs, R.styleable.ArcSeekBar)
        typedArray?.let {
            arcRadius = it.getDimension(R.styleable.ArcSeekBar_arcRadius, arcRadius)
            barWidth = it.getDimension(R.styleable.ArcSeekBar_barWidth, barWidth)
            thumbWidth = it.getDimension(R.styleable.ArcSeekBar_thumbWidth, thumbWidth)
            typedArray.recycle()
        }
    }

    /**
     * 测量view的大小
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // barWidth cancels out, so width is 2 * arcRadius + thumbWidth + 2 * thumbShaderWidth. The
        // arc's lowest points lie 30 degrees below the centre, arcRadius * sin 30 = 0.5 *
        // arcRadius, which gives the 1.5 * arcRadius in height. The parent's measure specs are
        // ignored.
        val width = (arcRadius * 2 + barWidth + (thumbWidth - barWidth) + 2 * thumbShaderWidth)
        val height = 1.5f * arcRadius + barWidth + (thumbWidth - barWidth) + 2 * thumbShaderWidth
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(
                width.toInt(),
                MeasureSpec.EXACTLY
            ),
            MeasureSpec.makeMeasureSpec(
                height.toInt(),
                MeasureSpec.EXACTLY
            )
        )
    }

    /**
     * 计算跟大小、中心点位置
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        arcRectF.set(
            width / 2f - arcRadius,
            thumbWidth.div(2),
            width / 2f + arcRadius,
            thumbWidth.div(2) + 2 * arcRadius
        )

        // 设置出现的角度渐变色
        val matrix = Matrix()
        // The gradient is built here because width is now known, while a setGradient run before
        // layout used width 0 for the centre. Rotating -220 degrees starts the sweep at 140
        // degrees clockwise from 3 o'clock, 10 before the track's start.
        matrix.setRotate(-220f, width / 2f, thumbWidth.div(2) + arcRadius)
        // Stops are fractions of a full turn: with the value a quarter of the range they are 0,
        // 0.05 and 0.25, and the last color continues past the last stop.
        sweepGradient = SweepGradient(
            width / 2f,
            thumbWidth.div(2) + arcRadius,
            barColors,
            floatArrayOf(0f, 0.2f * ((currentValue - minValue) / (maxValue - minValue)), (currentValue - minValue) / (maxValue - minValue)))
        sweepGradient?.setLocalMatrix(matrix)
    }

    /**
     * 控件自定义绘制，绘制默认进度条、当前进度条、进度块
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // The previous thumb draw left the shared paint as a white fill with a shadow, so every
        // setting is reset before the track is drawn.
        paint.clearShadowLayer()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = barWidth
        paint.shader = null
        paint.color = Color.parseColor("#EAEAEA")
        // Background track starts at -210 degrees (lower left) and sweeps 240 clockwise over the
        // top to 30 degrees (lower right).
        canvas?.drawArc(arcRectF, -210f, 240f, false, paint)
        paint.shader = sweepGradient
        paint.setShadowLayer(
            thumbShaderWidth, 0f, 0f,
            Color.parseColor("#040000")
        )
        // Example: min 0, max 240 and value 60 give sweep 60, so the thumb sits at 60 - 210 = -150
        // degrees (cos -0.866, sin -0.5), left of and above the centre.
        val sweep = 240f * (currentValue - minValue) / (maxValue - minValue)
        canvas?.drawArc(arcRectF, -210f, sweep, false, paint)

        paint.setShadowLayer(
            thumbShaderWidth, 0f, 0f,
            Color.parseColor("#999999")
        )
        paint.shader = null
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        // The thumb centre lies at arcRadius from the centre at the filled arc's end angle.
        canvas?.drawCircle(
            (width / 2f + arcRadius * cos(Math.toRadians(sweep - 210.0))).toFloat(),
            (thumbWidth / 2 + arcRadius + arcRadius * sin(Math.toRadians(sweep - 210.0))).toFloat(),
            thumbWidth / 2,
            paint
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Keeps scrolling parents from taking over the drag until the finger lifts.
                parent.requestDisallowInterceptTouchEvent(true)
                calcuteUserThumbDegree(event.x, event.y)
                progressChangeListener?.invoke(currentValue.toInt(), false)
            }
            MotionEvent.ACTION_MOVE -> {
                calcuteUserThumbDegree(event.x, event.y)
                progressChangeListener?.invoke(currentValue.toInt(), false)
            }
            MotionEvent.ACTION_UP -> {
                calcuteUserThumbDegree(event.x, event.y)
                progressChangeListener?.invoke(currentValue.toInt(), true)
                parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        invalidate()
        // Consuming every event, the first down included, is what delivers the following move and
        // up events to this view.
        return true
    }

    /**
     * 根据用户触摸点计算拖动到进度
     */
    private fun calcuteUserThumbDegree(x: Float, y: Float) {
        val dx = x - width / 2f
        val dy = y - (thumbWidth / 2 + arcRadius)
        val absDy = abs(dy)
        val distance = sqrt(abs(dx).toDouble().pow(2.0).toFloat() + abs(dy).toDouble().pow(2.0).toFloat())
        // angle is the touch's elevation above or below the horizontal through the centre, from 0
        // to 90 degrees. The branches turn it into degrees along the track from its lower-left
        // start. Touching straight above the centre gives dx 0 and angle 90, so 210 - 90 = 120,
        // the middle. Touches in the open gap below clamp to 0 on the left and 240 on the right.
        val angle = asin(absDy / distance) / Math.PI * 180
        val rawAngle = if (dx >= 0) {
            if (dy >= 0) 210 + angle else 210 - angle
        } else {
            if (dy >= 0) 30 - angle else 30 + angle
        }
        val trueAngle = when {
            rawAngle < 0 -> 0.0
            rawAngle > 240f -> 240.0
            else -> rawAngle
        }
        // Maps 0..240 degrees linearly onto minValue..maxValue; the assignment triggers the
        // setter's rebuild and redraw.
        currentValue = (trueAngle.toFloat() / 240) * (maxValue - minValue)  + minValue
        setGradient()
    }

    /**
     * 设置渐变色
     */
    private fun setGradient() {
        // 设置出现的角度渐变色
        val matrix = Matrix()
        matrix.setRotate(-220f, width / 2f, thumbWidth.div(2) + arcRadius)
        sweepGradient = SweepGradient(
            width / 2f,
            thumbWidth.div(2) + arcRadius,
            barColors,
            floatArrayOf(
            0f, 0.2f * ((currentValue - minValue) / (maxValue - minValue)),
            (currentValue - minValue) / (maxValue - minValue)
        )
        )
        sweepGradient?.setLocalMatrix(matrix)
    }

    /**
     * 设置进度变化监听器
     */
    fun setOnProgressChangeListener(block: (progress: Int, fromUser: Boolean) -> Unit) {
        // Only one listener is kept, so a new block replaces the earlier one.
        progressChangeListener = block
    }
}
