/*
 * Shows a 280 dp dialog that explains the panel's gestures; its confirm button runs the positive
 * listener, if one is set.
 */
package com.torbenix.module_device.dialog

import android.widget.TextView
import com.torbenix.module_device.R
import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.util.DensityUtil

/** Tells how the multi-function panel's gestures (press once, twice, long) trigger its scenes. */
class MultiPanelConfigGestureDialog : BaseDialogFragment<Any>() {

    private var positiveListener: (() -> Unit)? = null

    fun setPositiveListener(listener: () -> Unit) {
        positiveListener = listener
    }

    override fun getLayoutId() = R.layout.dialog_multi_panel_config_gesture

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(280f))
        // Tapping confirm does not dismiss the dialog; nothing in this class closes it on a tap.
        requireView().findViewById<TextView>(R.id.tv_gesture_sure).setOnClickListener { positiveListener?.invoke() }
    }
}
