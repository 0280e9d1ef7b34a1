package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor

import androidx.lifecycle.ViewModel

/** The linkage target-kind screen keeps no state of its own. */
class SwitchDeviceTypeViewModel : ViewModel()
