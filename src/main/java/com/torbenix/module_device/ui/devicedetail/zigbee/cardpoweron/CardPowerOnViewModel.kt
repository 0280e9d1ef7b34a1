/*
 * Reuses DeviceDetailViewModel unchanged for the card power switch screen.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.cardpoweron

import com.torbenix.module_device.ui.devicedetail.DeviceDetailViewModel

class CardPowerOnViewModel : DeviceDetailViewModel() {
}
