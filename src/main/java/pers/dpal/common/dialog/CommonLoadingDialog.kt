/*
 * Shows a looping four-frame loading animation in a fixed-width dialog that cannot be closed by
 * touching outside it. The companion keeps one current instance: its show dismisses any previous
 * dialog before creating and showing a new one, and dismiss and cancel clear the reference. Each
 * show, whether on an instance or in the companion, ends in the overridden show, which ignores
 * IllegalStateException.
 */
package pers.dpal.common.dialog

import android.graphics.drawable.AnimationDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.cancel
import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

class CommonLoadingDialog(val content: String = "正在努力加载中~") : BaseDialogFragment<Any>() {
    override fun getLayoutId() = R.layout.layout_common_loading_dialog
    override fun initView() {
        // The instance registers itself even when shown through its own show methods, so the
        // companion's dismiss and isShowing apply to it too.
        loadingDialog = this
        setDialogWidth(DensityUtil.dp2px(225F))
        setCanceledOnTouchOutside(false)
        // Four frames of 400 ms each give a cycle of 1.6 s. Each drawable is asserted non-null.
        val frameAnimation = AnimationDrawable()
        frameAnimation.addFrame(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_loading1
            )!!,
            400
        )
        frameAnimation.addFrame(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_loading2
            )!!,
            400
        )
        frameAnimation.addFrame(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_loading3
            )!!,
            400
        )
        frameAnimation.addFrame(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.bg_loading4
            )!!,
            400
        )
        // Not one-shot, so the frames repeat until the dialog goes away.
        frameAnimation.isOneShot = false

        requireView().findViewById<ImageView>(R.id.iv_anim).apply {
            setImageDrawable(frameAnimation)
        }

        frameAnimation.start()
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Showing after the state has been saved throws; the dialog is simply skipped then
        try {
            super.show(manager, tag)
        } catch (_: IllegalStateException) {
        }
    }

    /**
     * Both overloads use the tag "loading". An activity uses its support manager and a fragment
     * uses its child manager.
     */
    fun show(activity: FragmentActivity) {
        show(activity.supportFragmentManager, "loading")
    }

    fun show(fragment: Fragment) {
        show(fragment.childFragmentManager, "loading")
    }

    companion object {
        var loadingDialog: CommonLoadingDialog? = null
        /**
         * Dismissing first means at most one dialog is tracked at a time, since a second call
         * replaces the first.
         */
        fun show(activity: FragmentActivity) {
            dismiss()
            loadingDialog = CommonLoadingDialog()
            loadingDialog?.show(activity.supportFragmentManager, "loading")
        }

        fun show(fragment: Fragment) {
            dismiss()
            loadingDialog = CommonLoadingDialog()
            loadingDialog?.show(fragment.childFragmentManager, "loading")
        }

        fun dismiss() {
            // Allowing state loss lets this run even after the host has saved its state.
            loadingDialog?.dismissAllowingStateLoss()
            loadingDialog = null
        }

        fun cancel() {
            // The reference is cleared afterwards, the same way dismiss clears it.
            loadingDialog?.cancel()
            loadingDialog = null
        }

        /**
         * True only when an instance is tracked and it reports itself as showing.
         */
        fun isShowing() = loadingDialog != null && loadingDialog?.isShowing() == true

    }
}
