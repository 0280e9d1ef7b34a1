/*
 * Crops a Glide bitmap to a circle with TransformationUtils.circleCrop, then strokes a ring onto
 * that same bitmap, so the border lies just inside the circle's edge. Border width and colour
 * drive both the drawing and the cache identity. updateDiskCacheKey, equals and hashCode all use
 * them, so instances with equal settings share cached results and different settings do not.
 */
package pers.dpal.common.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils

import java.nio.ByteBuffer
import java.security.MessageDigest

/**
 * Glide transformation: crops the image to a circle and draws a ring of [borderWidth] dp in
 * [borderColor] round it.
 */
class GlideCircleWithBorder(context: Context, private val borderWidth: Int, private val borderColor: Int) :
    BitmapTransformation() {

    /**
     * borderWidth is in dp and is converted here with the screen density: for example, 2 dp at
     * density 3 gives 6 px.
     */
    private val borderPx = borderWidth * context.resources.displayMetrics.density

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderPx
            color = borderColor
        }
        val half = circle.width / 2f
        // A stroke is centred on its path, so shrinking the radius by half the stroke keeps the
        // ring inside the bitmap. For example, width 100 and borderPx 6 give radius 47, so the
        // ring spans 44 to 50.
        Canvas(circle).drawCircle(half, circle.height / 2f, half - borderPx / 2, paint)
        return circle
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
        // Writes two 4-byte ints, width then colour, into 8 bytes, so each setting pair yields a
        // distinct key after the shared ID.
        messageDigest.update(ByteBuffer.allocate(8).putInt(borderWidth).putInt(borderColor).array())
    }

    override fun equals(other: Any?) =
        other is GlideCircleWithBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

    override fun hashCode() = ID.hashCode() * 31 + borderWidth * 17 + borderColor

    private companion object {
        const val ID = "pers.dpal.common.widget.GlideCircleWithBorder"
    }
}
