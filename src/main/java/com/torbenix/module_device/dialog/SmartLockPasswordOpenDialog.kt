/*
 * Shows a 280 dp dialog with a password field. The positive button hands the typed text to its
 * listener and the negative button runs its own listener; neither button dismisses the dialog.
 */
package com.torbenix.module_device.dialog

import android.widget.EditText
import android.widget.TextView
import com.torbenix.module_device.R
import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.util.DensityUtil

/** Asks for the lock password; the positive listener gets what was typed. */
class SmartLockPasswordOpenDialog : BaseDialogFragment<Any>() {

    private var positiveListener: ((password: String) -> Unit)? = null
    private var negativeListener: (() -> Unit)? = null

    fun setPositiveListener(listener: (password: String) -> Unit) {
        positiveListener = listener
    }

    fun setNegativeListener(listener: () -> Unit) {
        negativeListener = listener
    }

    override fun getLayoutId() = R.layout.dialog_smart_lock_password_open

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(280f))
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener { negativeListener?.invoke() }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // The field is read at tap time exactly as typed, untrimmed and possibly empty, so any
            // checking is left to the listener.
            positiveListener?.invoke(requireView().findViewById<EditText>(R.id.et_password).text.toString())
        }
    }
}
