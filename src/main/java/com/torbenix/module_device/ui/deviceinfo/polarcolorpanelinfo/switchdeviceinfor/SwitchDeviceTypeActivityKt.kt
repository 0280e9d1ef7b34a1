/*
 * Intent extra keys and the request code shared by the type selection screens.
 */
@file:JvmName("SwitchDeviceTypeActivityKt")

package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor

const val NEW_SELECTED_TYPE="TYPE"
const val NEW_DEVICE="device"
const val NEW_SELECT_DEVICE=1000
