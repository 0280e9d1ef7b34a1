package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor

import androidx.lifecycle.ViewModel

/** The linkage summary keeps no state of its own. */
class UpdateSwitchInForViewModel : ViewModel()
