/*
 * Mutable holder for one geofence record, sent in lists to the geofencing create and update calls.
 */
package com.torbenix.module_scene.entity

class NewgeofenceEntity(
    var id: String? = null,
    var gatewayId: String? = null,
    var name: String? = null,
    var sceneId: String? = null,

    var distance: Double? = null,

//    开关
    var enable: Boolean? = null,
//    多久
    var time: String? = null,

    var type: String? = null
)
