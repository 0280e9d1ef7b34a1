/*
 * View model of the switch control core pages; it adds nothing to DeviceDetailViewModel.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.switchcontrolcore

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel

class SwitchControlCoreViewModel : DeviceDetailViewModel()
