/*
 * Builds a padded horizontal row by inflating its layout into itself, then fills the title and
 * content from the ItemView styled attributes. The right arrow is touched only when itemRightIcon
 * is given: a non-zero resource replaces the image, and 0 hides it. After construction, only the
 * content can change, through setContent.
 */
package pers.dpal.common.widget.itemview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * A two-line row: title over content, then an arrow. XML attributes: `itemTitle`, `itemContent`,
 * `itemRightIcon` (@null hides the arrow).
 */
class SimpleItem2View @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val tvContent: TextView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = DensityUtil.dp2px(60f)
        setPadding(DensityUtil.dp2px(16f), DensityUtil.dp2px(8f), DensityUtil.dp2px(16f), DensityUtil.dp2px(8f))
        // Inflating with this as the root attaches the children, which the findViewById calls
        // below rely on.
        inflate(context, R.layout.widget_simple_item2, this)
        tvContent = findViewById(R.id.tv_item_content)
        val a = context.obtainStyledAttributes(attrs, R.styleable.ItemView)
        findViewById<TextView>(R.id.tv_item_title).text = a.getString(R.styleable.ItemView_itemTitle)
        tvContent.text = a.getString(R.styleable.ItemView_itemContent)
        // Scans the raw attributes for itemRightIcon with a resource value of 0. An explicit empty
        // reference therefore still enters the branch below, even when hasValue reports false.
        val iconSetNull = attrs != null && (0 until attrs.attributeCount).any {
            attrs.getAttributeNameResource(it) == R.styleable.ItemView[R.styleable.ItemView_itemRightIcon] &&
                attrs.getAttributeResourceValue(it, -1) == 0
        }
        if (a.hasValue(R.styleable.ItemView_itemRightIcon) || iconSetNull) {
            val icon = a.getResourceId(R.styleable.ItemView_itemRightIcon, 0)
            val ivRight = findViewById<ImageView>(R.id.iv_item_right)
            // getResourceId defaults to 0, so any case without a usable resource hides the arrow
            // instead of setting an image.
            if (icon == 0) ivRight.visibility = View.GONE else ivRight.setImageResource(icon)
        }
        // The TypedArray is released only after its last read; it must not be used afterwards.
        a.recycle()
    }

    fun setContent(content: String?) {
        tvContent.text = content
    }
}
