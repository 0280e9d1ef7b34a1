package pers.dpal.common.widget.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.imageloader.ImageLoader

/**
 * A settings row: title on the left, content on the right, then an arrow (or an image). XML
 * attributes: `itemTitle`, `itemContent`, `itemRightIcon` (@null hides the arrow).
 */
class SimpleItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val tvTitle: TextView
    private val tvContent: TextView
    private val ivContentIcon: ImageView
    private val ivRight: ImageView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = DensityUtil.dp2px(52f)
        setPadding(DensityUtil.dp2px(16f), 0, DensityUtil.dp2px(16f), 0)
        inflate(context, R.layout.widget_simple_item, this)
        tvTitle = findViewById(R.id.tv_item_title)
        tvContent = findViewById(R.id.tv_item_content)
        ivContentIcon = findViewById(R.id.iv_item_content_icon)
        ivRight = findViewById(R.id.iv_item_right)
        val a = context.obtainStyledAttributes(attrs, R.styleable.ItemView)
        tvTitle.text = a.getString(R.styleable.ItemView_itemTitle)
        tvContent.text = a.getString(R.styleable.ItemView_itemContent)
        if (a.hasValue(R.styleable.ItemView_itemRightIcon) || attrs?.let { s ->
                (0 until s.attributeCount).any { s.getAttributeNameResource(it) == R.attr.itemRightIcon }
            } == true) {
            val icon = a.getResourceId(R.styleable.ItemView_itemRightIcon, 0)
            if (icon == 0) ivRight.visibility = View.GONE else ivRight.setImageResource(icon)
        }
        a.recycle()
    }

    fun setTitle(title: String?) {
        tvTitle.text = title
    }

    fun setContent(content: String?) {
        tvContent.text = content
    }

    /** Icon beside the content; 0 (a name not found) hides it. */
    fun setContentIcon(resId: Int) {
        ivContentIcon.visibility = if (resId == 0) View.GONE else View.VISIBLE
        if (resId != 0) ivContentIcon.setImageResource(resId)
    }

    /** Shows the image at [url] in place of the arrow. */
    fun setRightIcon(url: String) {
        val size = DensityUtil.dp2px(36f)
        ivRight.layoutParams = ivRight.layoutParams.apply {
            width = size
            height = size
        }
        ivRight.visibility = View.VISIBLE
        ImageLoader.loadImage(url, ivRight)
    }

    /** Shows the content in the accent colour, for values the user picks. */
    fun setRightColor() {
        tvContent.setTextColor(ContextCompat.getColor(context, R.color.widget_accent))
    }
}
