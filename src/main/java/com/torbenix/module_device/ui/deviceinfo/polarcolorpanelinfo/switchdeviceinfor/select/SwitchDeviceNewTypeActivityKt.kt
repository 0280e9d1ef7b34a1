package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select

/** Request code of the pattern picker started from the target picker. */
const val PATTER = 1001
