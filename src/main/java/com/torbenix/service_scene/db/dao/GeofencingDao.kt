/*
 * Reads and writes cached geofence rows. It offers Flows that emit again whenever the Geofencing
 * table changes, and one-shot lists and deletes that callers must run off the main thread.
 */
package com.torbenix.service_scene.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomWarnings
import com.torbenix.service_scene.db.entity.Geofencing
import kotlinx.coroutines.flow.Flow

@Dao
interface GeofencingDao {


    @Query("select * from Geofencing where homeId =:homeId")
    fun fetchGeofencingHomeId(homeId: String): Flow<List<Geofencing>>

    @Query("select * from Geofencing where homeId =:homeId ")
    fun localGeofencingNoFlow(homeId: String): List<Geofencing>

    @Query("select * from Geofencing")
    fun fetchGeofencing(): Flow<List<Geofencing>>

    /**
     * REPLACE deletes any row with the same id and inserts the new one, so saving a geofence again
     * overwrites every column.
     */
    @SuppressWarnings(RoomWarnings.CURSOR_MISMATCH)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg geofencing: Geofencing)

    @Delete
    fun delete(vararg geofencing: Geofencing)

    /**
     * If no row has this id, nothing is deleted and no error is raised.
     */
    @Query("delete from Geofencing where  id = :id")
    fun deleteId(id: String)

    @Query("delete from Geofencing")
    fun deleteAll()
}
