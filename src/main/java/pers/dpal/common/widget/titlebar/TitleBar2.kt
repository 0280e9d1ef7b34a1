package pers.dpal.common.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Device title bar: [TitleBar] with a row under the title (id tv_ll1, shown from the start) that
 * holds the device state and the current pattern; tapping it goes to [setlxOnClickListener].
 */
class TitleBar2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TitleBar(context, attrs) {

    init {
        llState.visibility = View.VISIBLE
    }

    /** See [TitleBar.showDeviceState]. */
    fun setDeviceState(state: String?) = showDeviceState(state)

    /** Hides the state row, for devices that report no state. */
    fun setHide() {
        llState.visibility = View.GONE
    }

    /** Text after the state, e.g. "亮度80% 色温40%". */
    fun setPattern(pattern: CharSequence?) {
        tvPattern.text = pattern
        tvPattern.visibility = if (pattern.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    /** Tap on the state row (lx: offline, e.g. to reconnect). */
    fun setlxOnClickListener(listener: View.OnClickListener) {
        llState.setOnClickListener(listener)
    }

    fun settitleOnClickListener(listener: View.OnClickListener) {
        tvTitle.setOnClickListener(listener)
    }
}
