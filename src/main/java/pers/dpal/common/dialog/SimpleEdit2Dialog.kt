/*
 * Shows a fixed-width text-entry dialog with a title, an edit field, a clear icon and two buttons
 * whose labels come from the constructor. Confirm passes the field's current text to
 * positiveListener and then dismisses. Cancel calls negativeListener and then dismisses.
 */
package pers.dpal.common.dialog

import android.annotation.SuppressLint
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

@SuppressLint("SetTextI18n")
class SimpleEdit2Dialog(
    var title: String,
    private val negative: String = "取消",
    val positive: String = "下一步"
): BaseDialogFragment<Any>() {

    public var positiveListener: ((String) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (String) -> Unit) { positiveListener = listener }
    public var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId() = R.layout.layout_simple_edit_dialog2

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(300f))
        setCanceledOnTouchOutside(true)
        requireView().findViewById<TextView>(R.id.tv_dialog_title).setText(title)
        requireView().findViewById<TextView>(R.id.tv_negative).setText(negative)
        requireView().findViewById<TextView>(R.id.tv_positive).setText(positive)
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            negativeListener?.invoke()
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // The text is read at click time and passed as a plain String that may be empty;
            // nothing here trims or validates it.
            positiveListener?.invoke(requireView().findViewById<EditText>(R.id.et_dialog_content).text.toString())
            dismiss()
        }
        requireView().findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            // Clearing only empties the field and leaves the dialog open.
            requireView().findViewById<EditText>(R.id.et_dialog_content).setText("")
        }
    }

}
