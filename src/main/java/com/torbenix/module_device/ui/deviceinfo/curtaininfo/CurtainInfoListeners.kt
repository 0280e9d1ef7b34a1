/*
 * Click listeners for the curtain travel rows, and handlers that turn a reverse-direction reply
 * into a toast. Each travel listener opens the same confirm dialog through showTripDialog with its
 * own text. Only the positive button runs the travel action built from that listener. For the
 * reverse request, a thrown error shows the generic failure text, and a reply with success false
 * shows the server's msg.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

import android.view.View
import com.torbenix.module_device.R
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

/**
 * Asks before sending a travel setting; the positive button runs [action].
 */
private fun showTripDialog(fragment: CurtainInfoFragment, content: String, action: () -> Unit) {
    // The title and button texts are the same for all three travel prompts; only the content
    // differs.
    val dialog = CommonDialog(
        fragment.getString(R.string.curtain_trip_title), content,
        fragment.getString(R.string.common_cancel), fragment.getString(R.string.common_sure2)
    )
    // The action runs only on confirm; cancelling sends nothing.
    dialog.setPositiveListener(action)
    // The dialog is shown on the child fragment manager, so it belongs to this fragment; all three
    // prompts use the tag "trip".
    dialog.show(fragment.childFragmentManager, "trip")
}

/** 设置开启位置 */
class SettingOpenClickListener(val fragment: CurtainInfoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        showTripDialog(fragment, fragment.getString(R.string.curtain_trip_open), SetUpStreamAction(this))
    }
}

/** 设置关闭位置 */
class SettingCloseClickListener(val fragment: CurtainInfoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        showTripDialog(fragment, fragment.getString(R.string.curtain_trip_close), SetDownStreamAction(this))
    }
}

/** 删除行程 */
class SettingDeleteClickListener(val fragment: CurtainInfoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        showTripDialog(fragment, fragment.getString(R.string.curtain_trip_delete), DeleteTripAction(this))
    }
}

/**
 * This is used as a confirm dialog's negative listener, so cancelling only closes the dialog.
 */
class CurtainReverseCancelListener(private val dialog: CommonDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}

/**
 * Use this with Flow.catch: an exception from the request flow lands here, so the collector never
 * sees it.
 */
fun ReverseCurtainErrorHandler(): suspend FlowCollector<BaseResponse<String>>.(Throwable) -> Unit = {
    ToastUtils.showToast("发送失败，请重试！")
}

/**
 * Each emitted reply becomes a toast, and value.msg is shown as is when success is false.
 */
class ReverseCurtainCollector : FlowCollector<BaseResponse<String>> {
    override suspend fun emit(value: BaseResponse<String>) {
        if (value.success) {
            ToastUtils.showToast("发送成功！")
        } else {
            ToastUtils.showToast(value.msg)
        }
    }
}

/**
 * Use this with Flow.catch on the intelligent-curtain request, so a failure only shows the generic
 * toast.
 */
fun ReverseIntelligenceCurtainErrorHandler(): suspend FlowCollector<BaseResponse<String>>.(Throwable) -> Unit = {
    ToastUtils.showToast("发送失败，请重试！")
}

class ReverseIntelligenceCurtainCollector : FlowCollector<BaseResponse<String>> {
    override suspend fun emit(value: BaseResponse<String>) {
        if (value.success) {
            ToastUtils.showToast("发送成功！")
        } else {
            ToastUtils.showToast(value.msg)
        }
    }
}
