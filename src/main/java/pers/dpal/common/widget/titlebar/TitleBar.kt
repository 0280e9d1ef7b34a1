package pers.dpal.common.widget.titlebar

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import pers.dpal.common.R
import pers.dpal.common.util.BaseUtil

/**
 * Title bar: back on the left (finishes the Activity unless [setOnLeftIconClickListener] replaces
 * it), the title in the middle, and an optional right text and right icon, each shown once it is
 * given. XML attributes: `barTitle`, `barRightText`, `barRightIcon`.
 */
open class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {

    private val tvLeft: TextView
    protected val tvTitle: TextView
    private val tvRight: TextView
    private val ivRight: ImageView

    /** Row under the title (id tv_ll1) with the device state and the pattern; used by 2 and 4. */
    protected val llState: LinearLayout
    protected val tvPattern: TextView
    private val tvState: TextView

    var title: String?
        get() = tvTitle.text.toString()
        @JvmName("title") set(value) {
            tvTitle.text = value
        }

    init {
        inflate(context, R.layout.widget_title_bar, this)
        tvLeft = findViewById(R.id.tv_bar_left)
        tvTitle = findViewById(R.id.tv_bar_title)
        tvRight = findViewById(R.id.tv_bar_right)
        ivRight = findViewById(R.id.iv_bar_right)
        llState = findViewById(R.id.tv_ll1)
        tvState = findViewById(R.id.tv_bar_state)
        tvPattern = findViewById(R.id.tv_bar_pattern)
        val a = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        title = a.getString(R.styleable.TitleBar_barTitle)
        setRightText(a.getString(R.styleable.TitleBar_barRightText))
        a.getResourceId(R.styleable.TitleBar_barRightIcon, 0).let { if (it != 0) setnewRightIcon(it) }
        a.recycle()
        tvLeft.setOnClickListener {
            activity()?.let {
                BaseUtil.hintKb(it)
                it.finish()
            }
        }
    }

    private fun activity(): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    /** An empty or null text hides the right text. */
    fun setRightText(text: String?) {
        tvRight.text = text
        tvRight.visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setRightTextVisibility(visible: Boolean) {
        tvRight.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Colour of the back word, the title and the right text. */
    fun setTextColor(color: Int) {
        tvLeft.setTextColor(color)
        tvTitle.setTextColor(color)
        tvRight.setTextColor(color)
    }

    /** Replaces the back mark. */
    fun setnewLeftIcon(resId: Int) {
        tvLeft.setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
    }

    /** Background behind the back button. */
    fun setbacknewLeftIcon(resId: Int) {
        tvLeft.setBackgroundResource(resId)
    }

    /** Background behind the back button, as [setbacknewLeftIcon]; used on the WiFi bed screen. */
    fun setWiFibacknewLeftIcon(resId: Int) = setbacknewLeftIcon(resId)

    /** Shows the right icon with this drawable. */
    fun setnewRightIcon(resId: Int) {
        ivRight.setImageResource(resId)
        ivRight.visibility = View.VISIBLE
    }

    /** Background behind the right icon. */
    fun setbacknewRightIcon(resId: Int) {
        ivRight.setBackgroundResource(resId)
    }

    /** Background behind the right icon, as [setbacknewRightIcon]; used on the WiFi bed screen. */
    fun setWiFibacknewRightIcon(resId: Int) = setbacknewRightIcon(resId)

    /** Replaces the default back action (finish). */
    fun setOnLeftIconClickListener(listener: View.OnClickListener) {
        tvLeft.setOnClickListener(listener)
    }

    fun setOnRightTextClickListener(listener: View.OnClickListener) {
        tvRight.setOnClickListener(listener)
    }

    fun setOnRightIconClickListener(listener: View.OnClickListener) {
        ivRight.setOnClickListener(listener)
    }

    /**
     * Shows the device state under the title: "0" online, "1" offline (last report too old), "2"
     * off the network; any other value leaves the state empty.
     */
    protected fun showDeviceState(state: String?) {
        val (text, color) = when (state) {
            "0" -> R.string.widget_state_online to R.color.widget_online
            "1" -> R.string.widget_state_offline to R.color.widget_offline
            "2" -> R.string.widget_state_off_network to R.color.widget_off_network
            else -> null to null
        }
        tvState.text = text?.let { context.getString(it) } ?: ""
        color?.let { tvState.setTextColor(ContextCompat.getColor(context, it)) }
        llState.visibility = View.VISIBLE
    }
}
