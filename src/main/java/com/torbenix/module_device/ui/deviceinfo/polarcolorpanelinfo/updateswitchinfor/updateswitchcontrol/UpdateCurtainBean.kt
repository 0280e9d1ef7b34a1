package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateswitchcontrol

/**
 * Sticky EventBus payload handed to a linkage editor: the panel side it edits ("OPEN"/"CLOSE"),
 * the linked target and, for an existing linkage, its id (null adds a new one).
 */
data class UpdateCurtainBean(var mode: String, var endId: String, var id: String? = null)
