/*
 * A two-button dialog in which each button first dismisses the dialog and then calls its optional
 * callback. If a callback is null, that button only closes the dialog.
 */
package pers.dpal.common.dialog

import android.widget.Button
import pers.dpal.common.R

class JurisdictionDialog :BaseDialogFragment<Any>(){

    override fun getLayoutId(): Int {
       return R.layout.layout_jurisdiction
    }

    var positiveListener : (() -> Unit)? = null
    var negativeListener : (() -> Unit)? = null
    override fun initView() {
        requireView().findViewById<Button>(R.id.tv_negative).setOnClickListener {
            dismiss()
            negativeListener?.invoke()
        }
        requireView().findViewById<Button>(R.id.tv_positive).setOnClickListener {
            dismiss()
            positiveListener?.invoke()
        }
    }

}
