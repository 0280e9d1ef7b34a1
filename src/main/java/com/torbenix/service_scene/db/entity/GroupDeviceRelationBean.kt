package com.torbenix.service_scene.db.entity

import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import java.io.Serializable

/**
 * Links a device to a group. Columns as SceneDatabase's migration_1_2 creates them.
 */
@Entity
data class GroupDeviceRelationBean(
    @PrimaryKey @NonNull var id: String = "",
    var createTime: Long = 0,
    var groupId: String = "",
    var deviceId: String = "",
    var status: String? = null,
    var deviceAddGroupCount: String = ""
) : Serializable {
    /**
     * The relation id the server sends with a relation; not stored (no column in the table).
     */
    @Ignore
    var relationId: String? = null
}
