/*
 * Shows a fixed-width message box with a title, a body and two buttons. The constructor supplies
 * all four texts and initView writes them into the layout. Each button dismisses the dialog before
 * running its optional listener. The instance whose view was last set up is kept in the companion.
 */
package pers.dpal.common.dialog

import android.widget.TextView
import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

class CommonDialog(
    var title: String = "",
    var content: String = "",
    private val negative: String = "",
    val positive: String = ""
) : BaseDialogFragment<Any>() {

    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    companion object {
        /**
         * Assigned in initView and not cleared here on dismiss, so it may refer to a dialog that
         * is no longer shown.
         */
        var commonDialog: CommonDialog? = null
    }

    override fun getLayoutId() = R.layout.layout_common_dialog

    override fun initView() {
        commonDialog = this
        // The width is given in dp and converted to pixels, so it looks the same across screen
        // densities.
        setDialogWidth(DensityUtil.dp2px(225F))
        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title
        requireView().findViewById<TextView>(R.id.tv_dialog_content).text = content
        requireView().findViewById<TextView>(R.id.tv_negative).text = negative
        requireView().findViewById<TextView>(R.id.tv_positive).text = positive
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
