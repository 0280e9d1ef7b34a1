/*
 * Shows a titled dialog with an editable text field that starts filled with content, plus
 * negative, positive and clear buttons. initView copies the constructor values into the views, and
 * bindListener wires the buttons. The negative and positive buttons each run their optional
 * callback and then dismiss the dialog. The clear button only empties the field.
 */
package pers.dpal.common.dialog

import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

class SimpleEditDialog(
    var title: String,
    var content: String,
    //取消按钮文本
    private val negative: String = "取消",
    //确认按钮文本
    val positive: String = "确认"
) : BaseDialogFragment<Any>() {

    //确认按钮点击回调
    var positiveListener: ((content: String) -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: (content: String) -> Unit) { positiveListener = listener }
    //取消按钮点击回调
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId(): Int {
        return R.layout.layout_simple_edit_dialog
    }

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(225F))
        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title
        requireView().findViewById<EditText>(R.id.et_dialog_content).setText(content)
        requireView().findViewById<TextView>(R.id.tv_negative).text = negative
        requireView().findViewById<TextView>(R.id.tv_positive).text = positive
    }

    override fun bindListener() {
        //取消按钮
        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {
            negativeListener?.invoke()
            dismiss()
        }
        //确认按钮
        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener {
            // The field is read at click time, so the callback gets whatever the user typed or
            // cleared, not the original content; the callback runs before dismiss.
            positiveListener?.invoke(requireView().findViewById<EditText>(R.id.et_dialog_content).text.toString())
            dismiss()
        }
        //清空文本
        requireView().findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            requireView().findViewById<EditText>(R.id.et_dialog_content).setText("")
        }
    }
}
