/*
 * A centered dialog that starts a rotating loading animation. initView stores the instance in the
 * companion, so LoadingDialog.dismiss() can close it without holding a reference.
 */
package pers.dpal.common.dialog

import android.view.Gravity
import pers.dpal.common.R

class LoadingDialog : BaseDialogFragment<Any>() {

    override fun getLayoutId(): Int {
        return R.layout.layout_loading_dialog
    }

    override fun initView() {
        setGravity(Gravity.CENTER)
        // The reference is assigned only here, so the companion dismiss does nothing until a view
        // has been created.
        loadingDialog = this
        requireView().findViewById<RotationLoadingView>(R.id.rotationLoadingView).startRotationAnimation()
    }

    companion object {
        var loadingDialog: LoadingDialog? = null

        fun dismiss() {
            loadingDialog?.dismiss()
        }
    }

}
