package com.torbenix.module_device.ui.devicedetail

import com.torbenix.service_device.db.entity.Device

/**
 * 设备详情 tab 页基类: the pages inside a detail page's own tabs (lamp, voice panel, switch core).
 */
abstract class BaseDeviceDetail1Fragment<VM : DeviceDetailViewModel>(device: Device) : BaseDeviceDetailFragment<VM>(device)
