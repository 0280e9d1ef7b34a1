/*
 * Queries the Group table by id or by homeId. Flow methods emit again on every change to the
 * table, while plain methods return once and must run off the main thread. The two UPDATE methods
 * each rewrite one column of the row with the given id; they are suspend functions, so Room runs
 * them on its own executors.
 */
package com.torbenix.service_scene.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.torbenix.service_scene.db.entity.Group
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupDao {


    @Query("select * from `Group` where  id = :groupId ")
    fun getlocalGroupFlow(groupId: String): Flow<Group>

    @Query("select * from `Group` where  id = :groupId ")
    fun getlocalGroup(groupId: String): Flow<Group>

    /**
     * Selects the whole row: Room 2.6 rejects a query that leaves out a Group's non-null columns
     * (id, type, code ...), so a name-only select does not compile.
     */
    @Query("select * from `Group` where  id = :groupId ")
    fun getlocalGroupName(groupId: String): Flow<Group>

    @Query("select * from `Group` where  id = :groupId")
    fun getlocalGroupNoFlow(groupId: String): Group


    @Query("select * from `Group` where  homeId = :homeId ")
    fun getLocalGroupScenes(homeId: String): Flow<List<Group>>

    /**
     * Returns the same rows as getLocalGroupScenes, ordered oldest first by createTime; the
     * unordered query leaves the row order to SQLite.
     */
    @Query("select * from `Group` where  homeId = :homeId order by createTime ASC")
    fun getLocalGroupScenes2(homeId: String): Flow<List<Group>>

    /**
     * A group is included only if its type equals the argument exactly, and rows with equal
     * createTime have no fixed order.
     */
    @Query("select * from `Group` where  homeId = :homeId and type = :type  order by createTime ASC")
    fun getLocalGroupScenesType(homeId: String,type :String): Flow<List<Group>>


    @Query("select * from `Group` where  homeId = :homeId and type = :type  order by createTime ASC")
    fun getLocalGroupScenesTypeNotFlow(homeId: String,type :String): List<Group>




    /**
     * REPLACE overwrites the whole row, so an inserted Group also replaces any action or name that
     * was set earlier through the update methods.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroupScene(vararg groupScene: Group)

    @Delete
    fun delete(vararg groupScene: Group)

    /**
     * Only the action column changes; an id with no row updates nothing and does not throw.
     */
    @Transaction
    @Query("UPDATE `Group` SET action=:action WHERE id = :groupId")
    suspend fun updateLocalAction(action: String, groupId: String)


    @Transaction
    @Query("UPDATE `Group` SET name=:name WHERE id = :id")
    suspend fun updateGroupnameScenes(name: String,id :String)


    /**
     * Clears the groups of every home, not just one.
     */
    @Query("delete from `Group`")
     fun deleteAll()
}
