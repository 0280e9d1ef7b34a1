package com.torbenix.module_scene.entity

/**
 * A selectable mode row (e.g. a lamp's colour mode): its name, kind and an extra value.
 */
data class SelectType(val name: String, val type: Int, val value: String)
