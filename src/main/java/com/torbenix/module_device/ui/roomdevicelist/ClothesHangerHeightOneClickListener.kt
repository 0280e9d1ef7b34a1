/*
 * Sends a clothes-hanger height command when tapped. The value comes from the constructor and is 1
 * unless another value is given. After the optional vibration, it looks up the row's device and
 * collects the view model's control flow on an IO scope.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

/**
 * 晾衣架高度控制，发送指令 height（默认 1，停止为 2）
 */
class ClothesHangerHeightOneClickListener(
    val holder: NewIndexRoomDeviceRVAdapter.RoomDeviceClothesHangerViewHolder,
    val vibrator: Ref.ObjectRef<Any?>,
    private val height: Int = 1,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200)
        }
        // If the holder's position has no item, no command is sent.
        val device = holder.adapter.getItem(holder.position)
        if (device != null) {
            // The flow runs only because it is collected here. Errors stop at the catch, and the
            // collected response is ignored.
            CoroutineScope(Dispatchers.IO).safeLaunch {
                holder.adapter.viewModel.controlClothesHangerHeight(
                    device,
                    height
                ).catch {

                }.collect { response: BaseResponse<String>? ->
                }
            }
        }
    }
}
