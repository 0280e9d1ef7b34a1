package com.torbenix.module_scene.entity

/**
 * EventBus event: a group preset's brightness and colour temperature, for the dimming page.
 */
data class GroupTextEntity(val brightness: Int, val colorTemp: Int)
