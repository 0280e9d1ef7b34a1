/*
 * Handles a tap on clothes hanger height button 1: it vibrates for 200 ms if "is_vibrate" is on,
 * then sends the holder's current item with height 1 to the view model on an IO coroutine.
 */
package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlin.jvm.internal.Ref
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

class ClothesHangerHeight1ClickListener(
    private val holder: NewRoomDeviceRVAdapter.RoomDeviceClothesHangerViewHolder,
    private val vibrator: Ref.ObjectRef<*>
) :View.OnClickListener{

    override fun onClick(view : View) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            (vibrator.element as Vibrator).vibrate(200L)
        }
        holder.adapter.getItem(holder.position)?.let {
            safeLaunch(CoroutineScope(Dispatchers.IO)){
                // The empty collect only drives the flow, and any upstream error goes to
                // height1ErrorHandler.
                holder.adapter.viewModel.controlClothesHangerHeight(
                    it,1).catch(height1ErrorHandler()).collect {  }
            }
        }
    }
}
