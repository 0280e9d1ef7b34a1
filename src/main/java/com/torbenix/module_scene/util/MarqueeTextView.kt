package com.torbenix.module_scene.util

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A one-line text that scrolls when it is too long; [repeatCount] -1 scrolls without end. */
class MarqueeTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    var repeatCount: Int
        get() = marqueeRepeatLimit
        set(value) {
            marqueeRepeatLimit = value
        }

    init {
        isSingleLine = true
        ellipsize = TextUtils.TruncateAt.MARQUEE
    }

    override fun isFocused() = true
}
