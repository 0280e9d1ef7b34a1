/*
 * Dialog that shows the title and one inflated row per option string. Tapping a row reports the
 * option and its index to positiveListener and then dismisses. The width is fixed at 280dp and
 * applied when the base dialog starts.
 */
package layout

import android.widget.LinearLayout
import android.widget.TextView
import pers.dpal.common.R
import pers.dpal.common.dialog.BaseDialogFragment
import pers.dpal.common.util.DensityUtil

/** Picks one of [options]; the positive listener gets the option and its position. */
class SelectOptionsDialog(private val title: String, private val options: List<String>) : BaseDialogFragment<Any>() {

    var positiveListener: ((String, Int) -> Unit)? = null
        /**
         * Renames the generated setter on the JVM, because setPositiveListener has the same JVM
         * name and Function2 parameter and would clash.
         */
        @JvmName("assignPositiveListener") set

    fun setPositiveListener(listener: (String, Int) -> Unit) {
        positiveListener = listener
    }

    override fun getLayoutId() = R.layout.layout_select_options_dialog

    override fun initView() {
        // dp2px turns 280dp into pixels. The base class only stores the value here and applies it
        // to the window in onStart.
        setDialogWidth(DensityUtil.dp2px(280f))
        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title
        val container = requireView().findViewById<LinearLayout>(R.id.ll_options)
        // position is the index in options, so options ["A", "B"] with B tapped gives ("B", 1).
        options.forEachIndexed { position, option ->
            val item = layoutInflater.inflate(R.layout.item_select_option, container, false) as TextView
            item.text = option
            item.setOnClickListener {
                // With no listener set, the tap still closes the dialog.
                positiveListener?.invoke(option, position)
                dismiss()
            }
            container.addView(item)
        }
    }
}
