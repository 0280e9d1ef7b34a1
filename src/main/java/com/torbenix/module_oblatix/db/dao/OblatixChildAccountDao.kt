/*
 * Stores at most one child account per home. homeId is the primary key, so inserting again for the
 * same home replaces the earlier row, and the lookup returns null for a home with none.
 */
package com.torbenix.module_oblatix.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.module_oblatix.db.entity.OblatixChildAccount

@Dao
interface OblatixChildAccountDao {

    @Query("SELECT * FROM OblatixChildAccount WHERE homeId = :homeId")
    suspend fun getChildAccount(homeId: String): OblatixChildAccount?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChildAccount(account: OblatixChildAccount)
}
