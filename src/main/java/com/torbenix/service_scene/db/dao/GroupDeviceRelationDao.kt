/*
 * Room DAO over GroupDeviceRelationBean rows: bulk upsert, reads of the rows for one group or one
 * device, and deletes by row id, by device or of the whole table. The Flow reads emit again
 * whenever Room sees the table change. The NotFlow read returns one snapshot on the calling
 * thread.
 */
package com.torbenix.service_scene.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupDeviceRelationDao {
    /**
     * REPLACE overwrites a row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroupDeviceRelationBean(vararg beans: GroupDeviceRelationBean)

    /**
     * The devices bound to one group.
     */
    @Query("SELECT * FROM GroupDeviceRelationBean WHERE groupId = :groupId")
    fun getLocalGroupDeviceRelation(groupId: String): Flow<List<GroupDeviceRelationBean>>

    /**
     * Same query as getLocalGroupDeviceRelation, but read once and returned directly. Room refuses
     * it on the main thread unless the database was built to allow that.
     */
    @Query("SELECT * FROM GroupDeviceRelationBean WHERE groupId = :groupId")
    fun getLocalGroupDeviceRelationNotFlow(groupId: String): List<GroupDeviceRelationBean>

    /**
     * The groups one device belongs to.
     */
    @Query("SELECT * FROM GroupDeviceRelationBean WHERE deviceId = :deviceId")
    fun getLocalGroupDeviceId(deviceId: String): Flow<List<GroupDeviceRelationBean>>

    /**
     * Runs the same query as getLocalGroupDeviceId, so both return the same rows for a given
     * device.
     */
    @Query("SELECT * FROM GroupDeviceRelationBean WHERE deviceId = :deviceId")
    fun getLocalGroupDeviceRelationDeviceId(deviceId: String): Flow<List<GroupDeviceRelationBean>>

    @Query("DELETE FROM GroupDeviceRelationBean WHERE id = :id")
    fun deleteGroupDeviceById(id: String)

    /**
     * Takes the device out of every group at once, because it matches all rows with that deviceId.
     */
    @Query("DELETE FROM GroupDeviceRelationBean WHERE deviceId = :deviceId")
    fun deleteGroupDeviceByDeviceId(deviceId: String)

    /**
     * Clears every relation row, for all groups and devices.
     */
    @Query("DELETE FROM GroupDeviceRelationBean")
    fun deleteAll()
}
