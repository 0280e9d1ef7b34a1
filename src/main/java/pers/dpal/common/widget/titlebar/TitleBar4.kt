package pers.dpal.common.widget.titlebar

import android.content.Context
import android.util.AttributeSet

/**
 * [TitleBar] whose state row appears once [setDeviceState] is called.
 */
class TitleBar4 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    TitleBar(context, attrs) {

    /** See [TitleBar.showDeviceState]. */
    fun setDeviceState(state: String?) = showDeviceState(state)
}
