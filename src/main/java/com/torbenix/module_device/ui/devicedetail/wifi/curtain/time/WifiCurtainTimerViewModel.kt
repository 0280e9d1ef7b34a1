/*
 * A separate DeviceDetailViewModel type with no members of its own.
 */
package com.torbenix.module_device.ui.devicedetail.wifi.curtain.time

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel

class WifiCurtainTimerViewModel : DeviceDetailViewModel()
