/*
 * Shows a 225 dp yes/no dialog about the air conditioner's response; each button dismisses the
 * dialog first and then runs its listener, if one is set.
 */
package com.torbenix.module_device.dialog

import android.widget.TextView
import com.torbenix.module_device.R
import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.util.DensityUtil

/**
 * Asks whether the air conditioner answered the code just sent: yes (positive) or no (negative).
 */
class ACCodeDialog : BaseDialogFragment<Any>() {

    var positiveListener: (() -> Unit)? = null
        /**
         * Renaming the JVM setter prevents a clash with setPositiveListener below, which would
         * otherwise have the same JVM signature as the generated setter; the negative pair works
         * the same way.
         */
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId() = R.layout.layout_ac_code_dialog

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(225F))
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            dismiss()
            negativeListener?.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            dismiss()
            positiveListener?.invoke()
        }
    }
}
