/*
 * An empty subclass of DeviceDetailViewModel, adding no members or behaviour.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel

class NewCenterChildAcViewModel:DeviceDetailViewModel() {
}
