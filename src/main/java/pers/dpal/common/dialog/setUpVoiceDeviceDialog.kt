/*
 * Shows a full-width dialog at the bottom of the screen with cancel, unbind and update entries for
 * a voice device. Cancel only dismisses the dialog. Unbind and update dismiss it and then run
 * their optional callbacks, which the caller sets.
 */
package pers.dpal.common.dialog

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

import pers.dpal.common.R

/**
 * @description:语音设备设置弹窗
 */
class setUpVoiceDeviceDialog : BaseDialogFragment<Any>() {

    //解绑回调
    var unbindListener: (() -> Unit)? = null
        @JvmName("unbindListener") set
    fun setUnbindListener(listener: () -> Unit) { unbindListener = listener }
    //更新回调
    var updateListener: (() -> Unit)? = null
        @JvmName("updateListener") set
    fun setUpdateListener(listener: () -> Unit) { updateListener = listener }

    override fun getLayoutId(): Int {
        return R.layout.layout_setup_voice_dialog
    }

    override fun initView() {
        setGravity(Gravity.BOTTOM)
        setDialogWidth(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun bindListener() {
        super.bindListener()
        //取消按钮
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        //解绑按钮
        requireView().findViewById<TextView>(R.id.item_voice_unbind).setOnClickListener {
            // The dialog is dismissed before the callback runs, the reverse of SimpleEditDialog's
            // order; with no callback set, the click only closes the dialog.
            dismiss()
            unbindListener?.invoke()
        }
        //更新按钮
        requireView().findViewById<TextView>(R.id.item_voice_update).setOnClickListener {
            dismiss()
            updateListener?.invoke()
        }
    }
}
