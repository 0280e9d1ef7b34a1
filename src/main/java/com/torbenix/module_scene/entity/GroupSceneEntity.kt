package com.torbenix.module_scene.entity

/**
 * A light-group preset tile: icon name, title and colour ("#RRGGBB").
 */
data class GroupSceneEntity(val img: String, val name: String, val color: String)
