package com.torbenix.module_scene.ui.scene.executedevice

import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.service_scene.db.entity.Group

/**
 * Sticky event telling an action editor what it edits: [identification] says which list or row
 * opened it, [updateindex] the row to replace, and the delay the row already has.
 */
data class ProperGroup(
    val group: Group?,
    val identification: Int,
    val state: Boolean,
    val updateindex: Int,
    val deleyTimeMinute: String?,
    val deleyTimeSecond: String?,
    val executeDevice: SmartExecuteDevice? = null
)

/** The same for device editors that need no group. */
data class Proper(
    val identification: Int,
    val state: Boolean,
    val updateindex: Int,
    val deleyTimeMinute: String?,
    val deleyTimeSecond: String?
)
