/*
 * Fills the shared common-dialog layout from the constructor strings, hides the negative button
 * and wires only the positive one. Both initView and bindListener call requireView(), so they need
 * the fragment's view to exist when they run.
 */
package pers.dpal.common.dialog

import android.view.View
import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * A notice with one button ([text2]) on the layout of [CommonDialog]. The button runs the
 * listener only; the caller closes the dialog.
 */
class VerificationDialog(var title: String = "", var msg: String = "", var text2: String = "") : BaseDialogFragment<Any>() {

    /**
     * The setter is renamed because it would otherwise have the same JVM signature as
     * setPositiveListener below.
     */
    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }

    override fun getLayoutId() = R.layout.layout_common_dialog

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(225F))
        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title
        requireView().findViewById<TextView>(R.id.tv_dialog_content).text = msg
        // GONE takes the cancel button out of the layout entirely, so only the text2 button is
        // shown.
        requireView().findViewById<TextView>(R.id.tv_negative).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_positive).text = text2
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // There is no dismiss here, so with a null listener the button does nothing and the
            // dialog stays open.
            positiveListener?.invoke()
        }
    }
}
