/*
 * Room DAO for scene panel buttons: a panel's buttons as a Flow ordered by wayNumber, plus REPLACE
 * insert and single delete, both matched by id.
 */
package com.torbenix.service_device.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_device.db.entity.ScenePanelButton
import kotlinx.coroutines.flow.Flow

@Dao
interface ScenePanelButtonDao {
    /** The panel's buttons in way order. */
    @Query("SELECT * FROM ScenePanelButton WHERE deviceId = :deviceId ORDER BY wayNumber")
    fun getScenePanelButtons(deviceId: String): Flow<List<ScenePanelButton>>

    /**
     * A button whose id is already stored is overwritten, so saving it again updates it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg buttons: ScenePanelButton)

    @Delete
    fun delete(button: ScenePanelButton)
}
