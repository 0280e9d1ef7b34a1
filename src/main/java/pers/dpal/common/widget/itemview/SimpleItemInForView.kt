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
 * An information row (e.g. the linkage of a switch): title, content, the linkage mode and a right
 * icon. XML attributes: `itemTitle`, `itemContent`, `itemRightIcon` (@null hides the arrow).
 */
class SimpleItemInForView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val tvContent: TextView
    private val tvEndType: TextView
    private val ivRight: ImageView

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        minimumHeight = DensityUtil.dp2px(52f)
        setPadding(DensityUtil.dp2px(16f), 0, DensityUtil.dp2px(16f), 0)
        inflate(context, R.layout.widget_simple_item, this)
        tvContent = findViewById(R.id.tv_item_content)
        tvEndType = findViewById(R.id.tv_item_end_type)
        ivRight = findViewById(R.id.iv_item_right)
        val a = context.obtainStyledAttributes(attrs, R.styleable.ItemView)
        findViewById<TextView>(R.id.tv_item_title).text = a.getString(R.styleable.ItemView_itemTitle)
        tvContent.text = a.getString(R.styleable.ItemView_itemContent)
        if (a.hasValue(R.styleable.ItemView_itemRightIcon) || hasAttr(attrs, R.attr.itemRightIcon)) {
            setRightIcon(a.getResourceId(R.styleable.ItemView_itemRightIcon, 0).takeIf { it != 0 } ?: -1)
        }
        a.recycle()
    }

    fun setContent(content: String?) {
        tvContent.text = content
    }

    private fun hasAttr(attrs: AttributeSet?, attr: Int): Boolean =
        attrs != null && (0 until attrs.attributeCount).any { attrs.getAttributeNameResource(it) == attr }

    /** -1 hides the icon. */
    fun setRightIcon(resId: Int) {
        ivRight.visibility = if (resId == -1) View.GONE else View.VISIBLE
        if (resId != -1) ivRight.setImageResource(resId)
    }

    /**
     * Shows the linkage mode after the content: "sync" 同步, "switch" 切换, "customize" 自定义,
     * another value as given; an empty one hides it.
     */
    fun setEndType(mode: String?) {
        tvEndType.text = when (mode) {
            "sync" -> context.getString(R.string.widget_mode_sync)
            "switch" -> context.getString(R.string.widget_mode_switch)
            "customize" -> context.getString(R.string.widget_mode_customize)
            else -> mode
        }
        tvEndType.visibility = if (mode.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
