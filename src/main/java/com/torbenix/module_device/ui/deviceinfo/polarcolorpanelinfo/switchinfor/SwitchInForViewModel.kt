package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor

import androidx.lifecycle.ViewModel

/** The new-linkage summary keeps no state of its own. */
class SwitchInForViewModel : ViewModel()
