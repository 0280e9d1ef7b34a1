package com.torbenix.module_device.ui.roomdevicelist

import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.ACAction
import com.torbenix.service_device.deviceaction.ACPanelAction
import com.torbenix.service_device.deviceaction.HeaterAction
import kotlinx.coroutines.CoroutineScope

/**
 * Temperature steps of the thermostat card: A lowers the set temperature by 1 ℃, B raises it,
 * within 16–30 ℃ as for the central AC.
 */
internal fun acPanelCommandA(listener: TempControlClickListenerA, action: ACPanelAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 16) - 1
    if (temp >= 16) listener.holder.adapter.viewModel.controlTempControlACTemp(device, temp)
}

internal fun acPanelCommandB(listener: TempControlClickListenerB, action: ACPanelAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 30) + 1
    if (temp <= 30) listener.holder.adapter.viewModel.controlTempControlACTemp(device, temp)
}

internal fun heaterCommandA(listener: TempControlClickListenerA, action: HeaterAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 16) - 1
    if (temp >= 16) listener.holder.adapter.viewModel.controlHeaterTemp(device, temp)
}

internal fun heaterCommandB(listener: TempControlClickListenerB, action: HeaterAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.temperature.toIntOrNull() ?: 30) + 1
    if (temp <= 30) listener.holder.adapter.viewModel.controlHeaterTemp(device, temp)
}

internal fun acCommandA(listener: TempControlClickListenerA, action: ACAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.tem.toIntOrNull() ?: 16) - 1
    if (temp >= 16) listener.holder.adapter.viewModel.controlACTemp(device, temp)
}

internal fun acCommandB(listener: TempControlClickListenerB, action: ACAction, device: Device): suspend CoroutineScope.() -> Unit = {
    val temp = (action.tem.toIntOrNull() ?: 30) + 1
    if (temp <= 30) listener.holder.adapter.viewModel.controlACTemp(device, temp)
}
