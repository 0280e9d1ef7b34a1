/*
 * Shows a titled two-button dialog 350 dp wide. The title is written to the saved-state bundle and
 * read back in onCreate, so a recreated dialog keeps it. The listeners are not saved, so after
 * recreation they are null until they are set again. Each button dismisses the dialog before
 * calling its optional listener.
 */
package pers.dpal.common.dialog

import android.os.Bundle
import android.widget.TextView
import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

class CommonVoiceDialog(var title: String = "") : BaseDialogFragment<Any>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The saved value, if there is one, replaces whatever the constructor supplied, because a
        // recreated fragment is built without its original arguments.
        savedInstanceState?.getString("title")?.let { title = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Stored under the same "title" key that onCreate reads back.
        outState.putString("title", title)
    }

    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId() = R.layout.layout_common_voice_dialog

    override fun initView() {
        setDialogWidth(DensityUtil.dp2px(350F))
        requireView().findViewById<TextView>(R.id.tv_dialog_title).text = title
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
