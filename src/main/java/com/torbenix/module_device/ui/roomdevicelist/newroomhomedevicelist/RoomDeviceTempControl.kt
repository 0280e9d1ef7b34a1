/*
 * Each factory returns a suspend block that parses the stored set point with toInt, adds the
 * listener's step and sends the sum through the view model command for that device kind. No range
 * check or fallback happens here: "24" with step -1 sends 23, and text that is not a number makes
 * toInt throw NumberFormatException inside the block.
 */
package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.HeaterAction
import kotlinx.coroutines.CoroutineScope

/**
 * Temperature steps launched by [RoomDeviceTempControlClickListener]: the shown temperature
 * moved by the listener's step (+1 or -1).
 */
internal fun ACPanelControl(listener: RoomDeviceTempControlClickListener, action: ACPanelAction, device: Device): suspend CoroutineScope.() -> Unit = {
    listener.holder.adapter.viewModel.controlTempControlACTemp(device, action.temperature.toInt() + listener.step)
}

/**
 * Same arithmetic for the heater, sent through controlHeaterTemp.
 */
internal fun HeaterControl(listener: RoomDeviceTempControlClickListener, action: HeaterAction, device: Device): suspend CoroutineScope.() -> Unit = {
    listener.holder.adapter.viewModel.controlHeaterTemp(device, action.temperature.toInt() + listener.step)
}

/**
 * ACAction holds its set point in tem; for example, "26" with step +1 sends 27.
 */
internal fun ACControl(listener: RoomDeviceTempControlClickListener, action: ACAction, device: Device): suspend CoroutineScope.() -> Unit = {
    listener.holder.adapter.viewModel.controlACTemp(device, action.tem.toInt() + listener.step)
}
