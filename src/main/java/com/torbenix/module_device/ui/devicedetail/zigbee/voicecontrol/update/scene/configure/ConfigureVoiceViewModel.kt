/*
 * Declares an empty ViewModel that holds no state and defines no methods.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.scene.configure

import androidx.lifecycle.ViewModel

class ConfigureVoiceViewModel : ViewModel()
