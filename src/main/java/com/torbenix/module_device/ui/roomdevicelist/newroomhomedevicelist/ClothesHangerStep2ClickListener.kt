/*
 * Handles a tap on the clothes hanger card: it vibrates for 200 ms if the "is_vibrate" preference
 * is on, then reads the holder's item and asks the adapter's view model for height command 2 on an
 * IO coroutine, with no feedback to the view.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.SPUtil

/**
 * Click handler that sends step 2 (stop) to the clothes hanger height control for the clicked item.
 */
class ClothesHangerStep2ClickListener(
    private val holder: NewIndexRoomHomeDeviceRVAdapter.RoomDeviceClothesHangerViewHolder,
    private val vibrator: Ref.ObjectRef<*>,
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (SPUtil.getBoolean("is_vibrate", false)) {
            // The element is cast to Vibrator, so it must hold one.
            vibrator.element.run { (this as Vibrator).vibrate(200L) }
        }
        val item = holder.adapter.getItem(holder.position)
        // When getItem returns null, nothing is sent.
        if (item != null)
            CoroutineScope(Dispatchers.IO).safeLaunch {
                // Collecting runs the flow; its values are ignored, and catch swallows any error
                // from it.
                holder.adapter.viewModel
                    .controlClothesHangerHeight(item, 2)
                    .catch {
                    }.collect {
                    }
            }
    }
}
