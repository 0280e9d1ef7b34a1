package com.torbenix.module_device.ui.addshortcut

/** Extra key of the DeviceShortcut that AddShortcutActivity edits. */
const val SHORTCUT = "shortcut"
