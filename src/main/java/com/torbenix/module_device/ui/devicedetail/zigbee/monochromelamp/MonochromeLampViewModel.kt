/*
 * View model of the single-colour lamp page; it adds nothing to DeviceDetailViewModel.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.monochromelamp

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel

class MonochromeLampViewModel : DeviceDetailViewModel()
