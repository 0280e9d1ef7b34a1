/*
 * Adds no members; it only serves as this fragment's view-model type.
 */
package com.torbenix.module_device.ui.deviceinfo.accontrollerairinfo

import com.torbenix.module_device.ui.deviceinfo.DeviceInfoViewModel

class AcControllerAirInfoViewModel : DeviceInfoViewModel() {
}
