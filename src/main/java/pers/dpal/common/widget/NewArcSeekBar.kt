/*
 * Draws a half-circle arc slider over the top of its centre, whose thumb snaps to three stops when
 * dragged. onMeasure sizes the view from arcRadius, thumbWidth and thumbShaderWidth. onSizeChanged
 * places arcRectF around the centre (width / 2, thumbWidth / 2 + arcRadius), which onDraw and the
 * touch math share. onDraw paints the track, the filled arc and the thumb with one shared Paint. A
 * touch becomes an angle, then a snapped currentValue whose setter rebuilds the shader and
 * redraws, and isScroll switches dragging on or off.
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
import pers.dpal.common.util.DensityUtil

class NewArcSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Square bounding box of the arc, side 2 * arcRadius, with its top at thumbWidth / 2 so that
     * half the thumb fits above the arc.
     */
    val arcRectF = RectF()
    var sweepGradient: SweepGradient? = null
    val paint = Paint()

    /**
     * arcRadius defaults through DensityUtil.dp2pxF, while barWidth, thumbWidth and
     * thumbShaderWidth default to raw pixel values; XML can override arcRadius, barWidth and
     * thumbWidth.
     */
    var arcRadius = DensityUtil.dp2pxF(200f)
    /**
     * When false, touches no longer change the value, though code can still assign currentValue
     * directly.
     */
    var isScroll = true
    var maxValue = 180f
    var barWidth = 35f
    var thumbWidth = 70f
    var thumbShaderWidth = 5f
    /**
     * All three entries are the same color, so the filled arc is one solid color whatever stops
     * setGradient uses.
     */
    val barColors = intArrayOf(
        Color.parseColor("#226CFB"),// 带路径进度颜色
        Color.parseColor("#226CFB"),
        Color.parseColor("#226CFB")
    )
    val sweepMatric = Matrix()

    /**
     * 最小值和最大值，可用于设置不同的进度
     */
    var minValue: Float = 0f // 0最小梯度
        set(value) {
            field = value
            // A raised minimum pulls currentValue up through its setter, so a snapped 0 or 90 can
            // be replaced by the minimum.
            if (currentValue < value) {
                currentValue = value
            }
        }
    var currentValue: Float = 0f
        set(value) {
            field = value
            // Every assignment, from touch snapping or from code, rebuilds the shader and
            // schedules a redraw.
            setGradient()
            invalidate()
        }

    /**
     * Receives currentValue truncated to Int, which with the default bounds is 0, 90 or 180, and
     * is invoked only from ACTION_UP.
     */
    private var progressChangeListener: ((position: Int, fromUserTouch: Boolean) -> Unit)? = null


    init {
        // Draws in software so that the shadow layers set in onDraw appear on the arc and the
        // thumb, which hardware acceleration skips for shapes on older API levels.
        setLayerType(LAYER_TYPE_SOFTWARE, null)

        paint.run {
            isAntiAlias = true
            isDither = true
            style = Paint.Style.STROKE
            // Square caps extend each arc end by half the bar width, giving flat ends rather than
            // rounded ones.
            strokeCap = Paint.Cap.SQUARE
            strokeJoin = Paint.Join.MITER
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
        // Reads the ArcSeekBar styleable attributes, each falling back to the field's current
        // value, then recycles the TypedArray.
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
        val width = (arcRadius * 2 + barWidth + (thumbWidth - barWidth) + 2 * thumbShaderWidth)
        // Height is arcRadius for the upper half plus thumbWidth (barWidth cancels out) and the
        // shadow margins: half the thumb above the arc top, and half below the centre, where both
        // ends lie. Example: arcRadius 200 px, thumbWidth 70 and shadow 5 give width 480 and
        // height 280.
        val height = 1.0f * arcRadius + barWidth + (thumbWidth - barWidth) + 2 * thumbShaderWidth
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
        matrix.setRotate(-220f, width / 2f, thumbWidth.div(2) + arcRadius)
        // This shader sits at the origin with every stop at 0; setGradient replaces it with one on
        // the arc centre the next time currentValue is set.
        sweepGradient = SweepGradient(
            0f,0f,
            barColors,
            floatArrayOf(0f,0f,0f))
        sweepGradient?.setLocalMatrix(matrix)
    }

    /**
     * 控件自定义绘制，绘制默认进度条、当前进度条、进度块
     */
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.clearShadowLayer()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = barWidth
        paint.shader = null
        paint.color = Color.parseColor("#A6BEEA")//剩余进度颜色
        // Track is the top half, running from -180 degrees (9 o'clock) clockwise over the top to 3
        // o'clock.
        canvas?.drawArc(arcRectF, -180f, 180f, false, paint)
        paint.shader = sweepGradient
        paint.setShadowLayer(
            thumbShaderWidth, 0f, 0f,
            Color.parseColor("#040000")
        )
        // With the default bounds 0 and 180, the values 0, 90 and 180 give sweeps of 0, 90 and 180
        // degrees.
        val sweep = 180f * (currentValue - minValue) / (maxValue - minValue)
        // At the middle stop the filled arc is drawn to 80 degrees, 10 short of the thumb centre
        // at the top, and other sweeps are drawn in full. This exact comparison matches only when
        // the bounds map the value onto exactly 90, as the defaults do.
        if (sweep == 90f){
            canvas?.drawArc(arcRectF, -180f, sweep - 10, false, paint)
        } else {
            canvas?.drawArc(arcRectF, -180f, sweep, false, paint)
        }


        paint.setShadowLayer(
            thumbShaderWidth, 0f, 0f,
            Color.parseColor("#999999")
        )
        paint.shader = null
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        // The thumb centre lies on the arc at angle sweep - 180: sweep 0 puts it at 9 o'clock, 90
        // straight above the centre, and 180 at 3 o'clock.
        canvas?.drawCircle(
            (width / 2f + arcRadius * cos(Math.toRadians(sweep - 180.0))).toFloat(),
            (thumbWidth / 2 + arcRadius + arcRadius * sin(Math.toRadians(sweep - 180.0))).toFloat(),
            thumbWidth / 2,
            paint
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                parent.requestDisallowInterceptTouchEvent(true) //控制父view不要拦截事件
                if (isScroll) calcuteUserThumbDegree(event.x, event.y)
            }
            MotionEvent.ACTION_MOVE -> {
                if (isScroll) calcuteUserThumbDegree(event.x, event.y)
            }
            MotionEvent.ACTION_UP -> {
                // With isScroll false no touch moves the thumb or changes the value, and the
                // release neither calls the listener nor releases the parent's intercept.
                if (isScroll) {
                    calcuteUserThumbDegree(event.x, event.y)
                    progressChangeListener?.invoke(currentValue.toInt(), true)
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }
        invalidate()
        // Consuming every event is what delivers the following move and up events here, even while
        // isScroll is false.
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
        val angle = asin(absDy / distance) / Math.PI * 180
        // Left of and above the centre maps to the elevation angle itself, and right of and above
        // it to 180 minus the angle. Points below the centre clamp to 0 on the left or 180 on the
        // right. Example: up and to the right at 30 degrees gives 150, which snaps to 180.
        val rawAngle = if (dx >= 0) {
            if (dy >= 0) 180 + angle else 180 - angle
        } else {
            if (dy >= 0) 0 - angle else 0 + angle
        }
        val trueAngle:Double = when {
            rawAngle < 0 -> 0.0
            rawAngle > 180f -> 180.0
            else -> rawAngle
        }
        // Snaps to three stops: [0, 45] to 0, (45, 135] to 90, (135, 180] to 180.
        if (trueAngle <= 45.0) {
            // These are absolute values, not scaled by minValue and maxValue, so they match the
            // arc's degrees only while the range is 0 to 180.
            currentValue = 0f
        }else if (trueAngle > 45.0 && trueAngle <= 135 ){
            currentValue = 90f
        }else if(trueAngle > 135 && trueAngle <= 180.0){
            currentValue = 180f
        }
        setGradient()
    }

    /**
     * 设置渐变色
     */
    private fun setGradient() {
        // 设置出现的角度渐变色
        val matrix = Matrix()
        matrix.setRotate(-220f, width / 2f, thumbWidth.div(2) + arcRadius)
        // Centres the sweep on the arc centre, with stops as fractions of a full turn: value 90 in
        // 0..180 gives 0, 0.1 and 0.5.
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
    fun setOnProgressChangeListener(block: (progress: Int, isUpdate: Boolean) -> Unit) {
        // Only one listener is kept, so a new block replaces the earlier one.
        progressChangeListener = block
    }

}
