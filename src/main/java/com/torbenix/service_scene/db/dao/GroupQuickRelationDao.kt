/*
 * Room DAO that only writes GroupQuickRelationBean rows, one at a time or in bulk, and clears the
 * table; it has no read queries.
 */
package com.torbenix.service_scene.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_scene.db.entity.GroupQuickRelationBean

@Dao
interface GroupQuickRelationDao {
    /**
     * REPLACE overwrites a row with the same id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGroupQuickRelationBean(vararg beans: GroupQuickRelationBean)

    /**
     * Single-row form of insertGroupQuickRelationBean, with the same rule that a row with the same
     * id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertQuickRelation(bean: GroupQuickRelationBean)

    @Query("DELETE FROM GroupQuickRelationBean")
    fun deleteAll()
}
