/*
 * Looks up the device linked by the first linkage entry and writes its name and room into the
 * fragment's linkage row. Errors in the view model's flow go to the fragment's device-name handler
 * before collection.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.widget.itemview.SimpleItemInForView

suspend fun PolarColorPanelFragment.loadDeviceName(it: BaseResponse<List<LinkageEntity>>) {
    // The response list must not be empty, because the cast and index 0 throw otherwise. Only the
    // first entry's endId is queried, as a string.
    viewModel.getfeathDeviceName((it.dataObject as List<LinkageEntity>)[0].endId.toString())
        .catch(deviceNameErrorHandler())
        .collect { device ->
            if (device == null) {
                requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                    .setContent("未找到该设备(无房间)")
            } else {
                // An empty or a null room name gives the no-room suffix. Only a non-empty room
                // shows in parentheses, so name plus room gives name(room).
                if (device.roomName == "") {
                    requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                        .setContent("${device.name}(无房间)")
                } else if (!device.roomName.isNullOrEmpty()) {
                    requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                        .setContent("${device.name}(${device.roomName})")
                } else {
                    requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                        .setContent("${device.name}(无房间)")
                }
            }
        }
}
