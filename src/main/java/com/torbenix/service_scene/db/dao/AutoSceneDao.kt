/*
 * Room DAO for automations. It gives a home's list as a Flow that re-emits on table changes,
 * inserts with REPLACE and deletes one row by primary key. It also bulk-deletes either every row
 * or one home's rows.
 */
package com.torbenix.service_scene.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_scene.db.entity.AutoScene
import kotlinx.coroutines.flow.Flow

@Dao
interface AutoSceneDao {
    @Query("SELECT * FROM AutoScene WHERE homeId = :homeId")
    fun getLocalAutoScenes(homeId: String): Flow<List<AutoScene>>

    /**
     * REPLACE overwrites an automation with the same uuid, so inserting again acts as an update.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAutoScene(vararg autoScene: AutoScene)

    @Delete
    fun deleteAutoScene(autoScene: AutoScene)

    /**
     * Wipes every home's automations; deleteHomeIdAll limits the delete to one home.
     */
    @Query("DELETE FROM AutoScene")
    fun deleteAllAutoScenes()

    @Query("DELETE FROM AutoScene WHERE homeId = :homeId")
    suspend fun deleteHomeIdAll(homeId: String)
}
