package com.torbenix.module_device.entity

/**
 * Mutable scene entry whose id, image and name all default to null.
 */
data class Scene(
    var id: String? = null,
    var image: String? = null,
    var name: String? = null
)
