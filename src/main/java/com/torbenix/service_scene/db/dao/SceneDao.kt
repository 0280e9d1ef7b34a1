/*
 * Serves the Scene table. It returns Flows for callers that follow changes, nullable one-shot
 * reads for lookups, and several list orderings built on the isShow, sceneType, code and sort
 * columns. Writes are whole-row inserts and updates, a sort-only update, and deletes by row, by
 * home or of all rows.
 */
package com.torbenix.service_scene.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RoomWarnings
import androidx.room.Update
import com.torbenix.service_scene.db.entity.Scene
import kotlinx.coroutines.flow.Flow

@Dao
interface SceneDao {


    /**
     * Emits null while no scene has this id, and emits the row once it is inserted.
     */
    @Query("SELECT * FROM Scene where  id = :sceneId")
    fun getScene(sceneId: String): Flow<Scene?>

    @Query("SELECT * FROM Scene where  id = :sceneId")
    fun getNotScene(sceneId: String): Scene?

    @Query("SELECT * FROM Scene where homeId = :homeId and (name= :name or gatewayMac= :zigbeeMac) ")
    fun getSceneByName(name: String, homeId: String, zigbeeMac: String): Flow<Scene?>

    /**
     * The home's scene with exactly this name (SceneService.findScene, e.g. a spoken scene name).
     */
    @Query("SELECT * FROM Scene where homeId = :homeId and name = :name limit 1")
    fun findSceneByName(name: String, homeId: String): Scene?

    @Query("SELECT * FROM Scene where isShow = 0 and sceneType = 0 and homeId = :homeId and code != 0 order by sort, createTime asc")
    fun getLocalOrdinaryScenes(homeId: String): Flow<List<Scene>>

    /**
     * Lists every scene of the home, with isShow 0 rows before isShow 1 rows and each group sorted
     * by sort. Rows with equal sort come in no fixed order.
     */
    @Query("SELECT * FROM Scene where homeId = :homeId order by isShow ASC , sort ASC")
    fun getLocalScenes(homeId: String): Flow<List<Scene>>


    /**
     * Returns only the scenes with isShow 1, so it is the second group of getLocalScenes.
     */
    @Query("SELECT * FROM Scene where isShow = 1 and homeId = :homeId order by sort ASC")
    fun getCommonScenes(homeId: String): Flow<List<Scene>>



    /**
     * REPLACE deletes any scene with the same id before inserting, so every column comes from the
     * new object.
     */
    @SuppressWarnings(RoomWarnings.CURSOR_MISMATCH)
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertScene(vararg scene: Scene)

    /**
     * Matches rows by the id primary key and rewrites all of their columns; scenes that have no
     * stored row are skipped.
     */
    @Update
    fun updateSceneWithoutDeal(vararg scene: Scene)

    /**
     * Changes only the sort column, for example when reordering scenes, and leaves the rest of the
     * row as it is.
     */
    @Query("UPDATE Scene SET sort = :sort WHERE id = :sceneId")
    fun updateSceneWithoutDeal2(sceneId: String,sort :Int)

    @Delete
    fun delete(scene: Scene)



    /**
     * Deletes every scene whose homeId equals the argument.
     */
    @Query("delete from `Scene` where homeId = :homeId ")
    fun deleteAllSceneHomeId(homeId: String)
    /**
     * Suspend form of the same delete, which callers can run from a coroutine without switching
     * threads themselves.
     */
    @Query("delete from `Scene` where homeId = :homeId")
    suspend fun deleteHomeIdAll(homeId: String)

    @Query("delete from `Scene`")
    suspend fun deleteAll()
}
