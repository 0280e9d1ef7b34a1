/*
 * Declares an empty ViewModel that holds no state.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips

import androidx.lifecycle.ViewModel

class VoiceTipsViewModel : ViewModel() {

}
