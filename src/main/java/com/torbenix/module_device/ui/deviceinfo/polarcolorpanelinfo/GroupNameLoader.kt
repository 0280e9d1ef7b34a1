/*
 * Looks up the group linked by the first linkage entry and shows its name with a group suffix. It
 * writes to the same linkage row the device-name loader uses, and routes flow errors to the
 * fragment's group-name handler.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.widget.itemview.SimpleItemInForView

suspend fun PolarColorPanelFragment.loadGroupName(it: BaseResponse<List<LinkageEntity>>) {
    // The response list must not be empty, and only the first entry's endId is queried.
    viewModel.getfeathGroupName((it.dataObject as List<LinkageEntity>)[0].endId.toString())
        .catch(groupNameErrorHandler())
        .collect { group ->
            if (group == null) {
                requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                    .setContent("未找到该群组(群组)")
            } else {
                requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                    .setContent("${group.name}(群组)")
            }
        }
}
