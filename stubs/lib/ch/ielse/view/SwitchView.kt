package ch.ielse.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CompoundButton
import android.widget.Switch

/**
 * Stand-in for ch.ielse.view.SwitchView (com.github.iielse:SwitchButton, not served): a plain
 * Switch with the members the app calls; a user toggle reports toggleToOn/toggleToOff.
 */
class SwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Switch(context, attrs) {

    interface OnStateChangedListener {
        fun toggleToOn(view: SwitchView)
        fun toggleToOff(view: SwitchView)
    }

    var isOpened: Boolean
        get() = isChecked
        set(value) {
            fromCode = true
            isChecked = value
            fromCode = false
        }

    private var fromCode = false

    fun setOnStateChangedListener(listener: OnStateChangedListener) {
        setOnCheckedChangeListener { _: CompoundButton, checked: Boolean ->
            if (!fromCode) {
                if (checked) listener.toggleToOn(this) else listener.toggleToOff(this)
            }
        }
    }
}
