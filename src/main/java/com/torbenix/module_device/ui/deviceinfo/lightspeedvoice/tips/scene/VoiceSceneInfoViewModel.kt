/*
 * Empty view model that only supplies the scene tips fragment's type.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.scene

import androidx.lifecycle.ViewModel

class VoiceSceneInfoViewModel : ViewModel() {
}
