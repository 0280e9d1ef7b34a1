package com.torbenix.module_device.ui.deviceinfo.curtaininfo

import com.torbenix.module_device.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.entity.GroupCheck
import pers.dpal.common.widget.itemview.SimpleItemView

/**
 * 查询窗帘类型的所有分组: keeps the fragment's group list (handed to the details screen) current.
 */
fun DeviceStatusBlock(fragment: CurtainInfoFragment): suspend CoroutineScope.() -> Unit = {
    fragment.viewModel.deviceRepo.fetchLocalGroupScenesType("curtain")
        .catch { }
        .collect {
            fragment.group.clear()
            it.forEach { group -> fragment.group.add(GroupCheck(group.id, group.name, false)) }
        }
}

/**
 * Shows how many groups the curtain is configured in on the details row.
 */
fun SettingsStateBlock(fragment: CurtainInfoFragment): suspend CoroutineScope.() -> Unit = {
    fragment.viewModel.deviceRepo.fetchLocalGroupDeviceRelation(fragment.mDevice.id)
        .catch { }
        .collect {
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_datails).setContent("已配置${it.size}组")
        }
}
