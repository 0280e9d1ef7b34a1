/*
 * Room DAO that reads one unread-count row by its type id as a Flow and writes rows with REPLACE.
 */
package com.torbenix.service_device.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_device.db.entity.UserUnreadMsg
import kotlinx.coroutines.flow.Flow

/**
 * Unread message counts, one row per message type.
 */
@Dao
interface UserUnreadMsgDao {
    /**
     * Emits null until a row with this id exists, and again on every table change.
     */
    @Query("SELECT * FROM UserUnreadMsg WHERE id = :id")
    fun getUnreadMsg(id: String): Flow<UserUnreadMsg?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg msgs: UserUnreadMsg)
}
