package pers.dpal.common.dialog

import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * "No gateway yet, add one?" confirm, on the layout of [CommonDialog]. Positive runs the listener
 * (which opens the add screen) and then closes the dialog; negative runs its listener and closes.
 */
class GatewayDialog : BaseDialogFragment<Any>() {

    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId() = R.layout.layout_common_dialog

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(225F))
        requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.widget_tip)
        requireView().findViewById<TextView>(R.id.tv_dialog_content).setText(R.string.widget_no_gateway)
        requireView().findViewById<TextView>(R.id.tv_negative).setText(R.string.widget_cancel)
        requireView().findViewById<TextView>(R.id.tv_positive).setText(R.string.widget_add_gateway)
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            negativeListener?.invoke()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            positiveListener?.invoke()
            dismiss()
        }
    }
}
