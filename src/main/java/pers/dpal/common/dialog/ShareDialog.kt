package pers.dpal.common.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import pers.dpal.common.R

/**
 * Share sheet at the bottom. Tapping WeChat runs the negative listener, which does the sharing
 * and closes the dialog itself; cancel closes it.
 */
class ShareDialog : BaseDialogFragment<Any>() {

    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId() = R.layout.widget_share_dialog

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun bindListener() {
        requireView().findViewById<TextView>(R.id.tv_share_wechat).setOnClickListener {
            negativeListener?.invoke()
        }
        requireView().findViewById<TextView>(R.id.tv_share_cancel).setOnClickListener {
            dismiss()
        }
    }
}
