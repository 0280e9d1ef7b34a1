package com.torbenix.module_scene.entity

/**
 * A gear (level) row of a group's gear page; postion is the shown value.
 */
data class GroupGearEntity(var postion: String)
