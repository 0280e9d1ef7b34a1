/*
 * Each factory returns a suspend block that the temperature up and down listeners launch. The
 * block reads the set point from the parsed action, moves it by one degree and calls the view
 * model command for that device kind, but only when the result stays between 16 and 30. Text that
 * does not parse falls back to 16 for down and 30 for up, so the stepped value is 15 or 31 and
 * nothing is sent. For example, "16" lowered gives 15 and is dropped, while "25" lowered sends 24.
 */
package com.torbenix.module_device.ui.roomdevicelist

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.HeaterAction
import kotlinx.coroutines.CoroutineScope

/**
 * Temperature steps of the thermostat card: TempDown lowers the set temperature by 1 ℃, TempUp raises it,
 * within 16–30 ℃ as for the central AC.
 */
internal fun acPanelTempDown(listener: TempDownClickListener, action: ACPanelAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 16) - 1
    if (temp >= 16) listener.holder.adapter.viewModel.controlTempControlACTemp(device, temp)
}

/**
 * Example: "29" gives 30, which is sent; "30" gives 31, which is dropped.
 */
internal fun acPanelTempUp(listener: TempUpClickListener, action: ACPanelAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 30) + 1
    if (temp <= 30) listener.holder.adapter.viewModel.controlTempControlACTemp(device, temp)
}

/**
 * Same bounds and fallback as the panel, sent through controlHeaterTemp.
 */
internal fun heaterTempDown(listener: TempDownClickListener, action: HeaterAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 16) - 1
    if (temp >= 16) listener.holder.adapter.viewModel.controlHeaterTemp(device, temp)
}

internal fun heaterTempUp(listener: TempUpClickListener, action: HeaterAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 30) + 1
    if (temp <= 30) listener.holder.adapter.viewModel.controlHeaterTemp(device, temp)
}

/**
 * ACAction keeps its set point in tem rather than temperature; the bounds are the same.
 */
internal fun acTempDown(listener: TempDownClickListener, action: ACAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.tem.toIntOrNull() ?: 16) - 1
    if (temp >= 16) listener.holder.adapter.viewModel.controlACTemp(device, temp)
}

/**
 * Example: tem "17" sends 18; unparsable text becomes 30 + 1 = 31 and sends nothing.
 */
internal fun acTempUp(listener: TempUpClickListener, action: ACAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.tem.toIntOrNull() ?: 30) + 1
    if (temp <= 30) listener.holder.adapter.viewModel.controlACTemp(device, temp)
}
