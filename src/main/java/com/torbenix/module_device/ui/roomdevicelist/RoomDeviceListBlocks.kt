/*
 * Small helpers for the room device list: a comparator that orders devices by ascending sortInt,
 * and factories that return suspend blocks for a caller to launch. The blocks save a reordered
 * list through the fragment's view model after a drag, or refresh a central AC item. The flow
 * error handlers have empty bodies, so failures of height commands pass silently. Each block only
 * captures its listener or callback and does nothing until it is launched.
 */
package com.torbenix.module_device.ui.roomdevicelist

import com.torbenix.module_device.ui.roomdevicelist.newroomdevicelist.NewRoomDeviceListFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.extension.safeLaunch

/**
 * 房间设备按 sortInt 排序
 */
class RoomDeviceListComparator : Comparator<Device> {
    /**
     * Ascending order: a device with sortInt 2 comes before one with 5, and equal values compare
     * as 0.
     */
    override fun compare(o1: Device, o2: Device): Int = o1.sortInt.compareTo(o2.sortInt)
}

/**
 * 房间设备列表数据的持有者：RoomDeviceListCollector 从它取列表适配器
 */
class RoomDeviceListFragmentInitData(val fragment: NewRoomDeviceListFragment)

/**
 * 拖动结束后保存排序（向后/向前拖动）
 */
fun ClearViewForward(callback: RoomDeviceListItemTouchCallback, list: List<Device>): suspend CoroutineScope.() -> Unit = {
    callback.fragment.viewModel.setdevicesSort(list)
}

/**
 * The body is the same as ClearViewForward, so the drag direction does not change what is saved;
 * only the list passed in does.
 */
fun ClearViewBackward(callback: RoomDeviceListItemTouchCallback, list: List<Device>): suspend CoroutineScope.() -> Unit = {
    callback.fragment.viewModel.setdevicesSort(list)
}

/**
 * 中央空调温度调节后刷新该项
 */
internal fun CoroutineScope.centerAcTempLaunchBlock(l: CenterAcTempClickListener) = safeLaunch {
    notifyAcTempChanged(l.holder)
}

/**
 * 中央空调升温后刷新该项
 */
fun refreshCenterAcTempAction(listener: CenterAcTempIncreaseListener): suspend CoroutineScope.() -> Unit = {
    listener.holder.adapter.NotifyRoomDeviceCenterAc(listener.holder)
}

/**
 * 晾衣架高度指令失败时不提示
 */
fun <T> height1ErrorHandler(): suspend FlowCollector<T>.(Throwable) -> Unit = { }

/**
 * Same empty handler as height1ErrorHandler; catching with it ends the flow quietly instead of
 * rethrowing.
 */
fun <T> height2ErrorHandler(): suspend FlowCollector<T>.(Throwable) -> Unit = { }

fun <T> height4ErrorHandler(): suspend FlowCollector<T>.(Throwable) -> Unit = { }
