/*
 * Empty ViewModel serving as the mute tips fragment's BaseFragment type argument.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.mainequipment

import androidx.lifecycle.ViewModel

class VoiceMainEquipmentInfoViewModel : ViewModel() {
}
