/*
 * Mutable pair of nullable id and weekly strings, both null by default.
 */
package com.torbenix.module_scene.entity

class WeeklyBean(
    var id: String? = null,
    var weekly: String? = null
)
