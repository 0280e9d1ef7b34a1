/*
 * Glide wrappers that load a URL or a resource id into an ImageView, each ending in into(). Most
 * requests start from the view's own context. Variants add an error and placeholder image, skip
 * both caches, apply centerInside, crop to a circle with or without a border, or load through a
 * custom target that starts GIF animation.
 */
package pers.dpal.common.util.imageloader

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import pers.dpal.common.widget.GlideCircleWithBorder

/**
 * 图片加载
 */
object ImageLoader {

    /**
     * 加载图片
     */
    fun loadImage(url: String, iv: ImageView) {
        Glide.with(iv.context)
                .load(url)
                .into(iv)
    }

    /**
     * 加载图片
     */
    fun loadImageClearCache(url: String, iv: ImageView) {
        // Skipping both the memory and disk caches makes every call fetch again, so a new image
        // behind an unchanged URL is shown, at the cost of a full download each time.
        Glide.with(iv.context)
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(iv)
    }

    /**
     * 加载图片并且设置加载异常的显示
     */
    fun loadImage(url: String, iv: ImageView,error:Int) {
        // The same resource is shown as the placeholder while loading and as the error image on
        // failure.
        Glide.with(iv.context)
                .load(url)
                .error(error)
                .placeholder(error)
                .into(iv)
    }

    /**
     * 加载图片
     */
    fun loadImage(resId: Int, iv: ImageView) {
        Glide.with(iv.context)
                .load(resId)
                .into(iv)
    }

    /**
     * 加载图片并且设置加载异常的显示
     */
    fun loadImage(resId: Int, iv: ImageView,error:Int) {
        Glide.with(iv.context)
                .load(resId)
                .error(error)
                .placeholder(error)
                .into(iv)
    }

    /**
     * 加载图片,设置是否centerInside
     */
    fun loadImage(resId: Int, iv: ImageView, centerInside: Boolean) {
        var requestBuilder = Glide.with(iv.context)
                .load(resId)
        // When false, no scaling option is added and Glide applies its default for the view.
        if (centerInside){
            requestBuilder.centerInside()
        }
        requestBuilder.into(iv)
    }

    /**
     * 加载圆图
     */
    fun loadCircleImage(url: String, iv: ImageView) {
        Glide.with(iv.context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .into(iv)
    }

    /**
     * 加载带边框的圆图
     */
    fun newloadCircleImage(url: String, iv: ImageView,context: Context) {
        // The request uses iv.context, while the passed context goes only to the border
        // transformation, which gets width 3 and an ARGB colour string parsed by Color.parseColor.
        Glide.with(iv.context)
            .load(url)
            .apply(RequestOptions.bitmapTransform(CircleCrop()))
            .transform(GlideCircleWithBorder(context, 3, Color.parseColor("#ccffffff")))
            .into(iv)
    }

    /**
     * 加载带边框的圆图
     */
    fun newloadCircleImage(url: Int, iv: ImageView,context: Context) {
        // Same as the overload above, but url is a resource id.
        Glide.with(iv.context)
                .load(url)
                .apply(RequestOptions.bitmapTransform(CircleCrop()))
                .transform(GlideCircleWithBorder(context, 3, Color.parseColor("#ccffffff")))
                .into(iv)
    }

    /**
     * 支持加载gif到imageview
     */
    fun loadImage(
        context: Context?,
        imageView: ImageView,
        url: String?,
        placeResId: Int,
        errorResId: Int
    ) {
        // context must not be null; the !! throws NullPointerException otherwise.
        Glide.with(context!!)
            .asDrawable()
            .load(url)
            .placeholder(placeResId)
            .error(errorResId)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(
                    resource: Drawable,
                    transition: Transition<in Drawable>?
                ) {
                    // A custom target does not start animations itself, so a GifDrawable must be
                    // started here or it would show only a still frame.
                    if (resource is GifDrawable) {
                        val drawable: GifDrawable = resource
                        imageView.setImageDrawable(drawable)
                        drawable.start()
                    } else {
                        imageView.setImageDrawable(resource)
                    }
                }

                // errorDrawable is the errorResId image, or null if none could be loaded.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    // 加载图片失败回调
                    imageView.setImageDrawable(errorDrawable)
                }

                // Glide may recycle the previous resource once the load is cleared, so the view is
                // switched to the placeholder to stop drawing it.
                override fun onLoadCleared(placeholder: Drawable?) {
                    // 取消加载图片的时候回调
                    imageView.setImageDrawable(placeholder)
                }
            })
    }
}
