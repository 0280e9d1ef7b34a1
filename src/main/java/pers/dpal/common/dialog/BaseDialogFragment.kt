package pers.dpal.common.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope

/**
 * Dialog 基类: inflates [getLayoutId], runs initView then bindListener once the view exists, and
 * applies the width, height and gravity set through the setters when the dialog starts. Its scope
 * outlives dismiss(): confirmations close the dialog and then launch their request on it.
 */
abstract class BaseDialogFragment<T> : DialogFragment(), CoroutineScope by MainScope() {

    var dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT
        @JvmName("dialogWidth") set
    private var dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    var gravity = Gravity.CENTER
        @JvmName("gravity") set

    /** The dialog's view; only read once it exists. */
    val view: View
        @JvmName("requiredView") get() = requireView()

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun bindListener() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        bindListener()
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(dialogWidth, dialogHeight)
            setGravity(gravity)
        }
    }

    fun setDialogWidth(width: Int) {
        dialogWidth = width
    }

    fun setDialogHeight(height: Int) {
        dialogHeight = height
    }

    fun setGravity(gravity: Int) {
        this.gravity = gravity
    }

    fun setCanceledOnTouchOutside(cancel: Boolean) {
        dialog?.setCanceledOnTouchOutside(cancel)
    }

    fun isShowing() = dialog?.isShowing == true
}
