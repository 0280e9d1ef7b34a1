package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device

import androidx.lifecycle.ViewModel

/**
 * Holds no state or logic; it only supplies the type parameter for VoiceAddDeviceActivity's base
 * class.
 */
class VoiceAddDeviceViewModel : ViewModel() {
}
