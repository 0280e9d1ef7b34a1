/*
 * Two-button dialog anchored near the bottom of the screen. Each button dismisses the dialog and
 * then runs its optional callback.
 */
package pers.dpal.common.dialog

import android.view.Gravity
import android.widget.TextView

import pers.dpal.common.R
import pers.dpal.common.util.DensityUtil

/**
 * @ClassName    权限说明弹窗
 */
open class PermissionDialog : BaseDialogFragment<Any>() {

    var positiveListener: (() -> Unit)? = null
        @JvmName("positiveListener") set
    fun setPositiveListener(listener: () -> Unit) { positiveListener = listener }
    var negativeListener: (() -> Unit)? = null
        @JvmName("negativeListener") set
    fun setNegativeListener(listener: () -> Unit) { negativeListener = listener }

    override fun getLayoutId(): Int {
        return R.layout.layout_permission
    }

    /**
     * Raises the window 200 px above the bottom edge. A touch outside dismisses it without calling
     * either listener.
     */
    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window = dialog?.window
        window?.setGravity(Gravity.BOTTOM)
        val params = window?.attributes
        params?.y = 200

        window?.attributes = params
        dialog?.setCanceledOnTouchOutside(true)

    }

    override fun initView() {
        setDialogWidth((DensityUtil.dp2px(300f)))
        setDialogHeight((DensityUtil.dp2px(200f)))

        requireView().findViewById<TextView>(R.id.tv_negative).setOnClickListener {

            // Dismisses before the callback, so the callback runs with the dialog already closing.
            dismiss()
            negativeListener?.invoke()


        }

        requireView().findViewById<TextView>(R.id.tv_positive).setOnClickListener{

            dismiss()
            positiveListener?.invoke()


        }


    }

    /**
     * Returns 8% of the width and the full height: a 1080 px wide screen gives 86.
     */
    protected fun onSetupDialogFrameSize(screenWidth: Int, screenHeight: Int): IntArray {

        return intArrayOf((screenWidth*0.08f).toInt(), screenHeight)
    }





}
