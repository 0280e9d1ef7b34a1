/*
 * Gives Gson the full List<DeviceSmartTypeEntity> type, which generic erasure would otherwise
 * hide.
 */
package com.torbenix.module_device.ui.device.newdevice

import com.torbenix.module_device.entity.DeviceSmartTypeEntity
import com.google.gson.reflect.TypeToken

internal class FetchDeviceListTypeToken : TypeToken<List<DeviceSmartTypeEntity>>() {
}
