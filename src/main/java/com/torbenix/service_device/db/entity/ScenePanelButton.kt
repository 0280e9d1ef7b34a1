package com.torbenix.service_device.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A button (way) of a scene panel and the scene bound to it. */
@Entity
data class ScenePanelButton(
    @PrimaryKey var id: String = "",
    var deviceId: String? = null,
    var name: String? = null,
    var sceneSetName: String? = null,
    var sceneName: String? = null,
    var localSceneId: String = "",
    var wayNumber: Int = 0,
)
