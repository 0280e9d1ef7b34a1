package com.torbenix.service_scene.db.entity

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A group's saved light setting (name, brightness, colour temperature). Columns as SceneDatabase's
 * migration_1_2 creates them.
 */
@Entity
data class GroupQuickRelationBean(
    @PrimaryKey @NonNull var id: String = "",
    var name: String = "",
    var groupId: String = "",
    var mode: String? = null,
    var delayTime: Int = 0,
    var duration: Int = 0,
    var brightness: Int = 0,
    var colorTemperature: Int = 0,
    var createTime: Long = 0
)
