/*
 * Declares an empty ViewModel that holds no state.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.airconditioner

import androidx.lifecycle.ViewModel

class VoiceAirConditionerInfoViewModel : ViewModel() {

}
