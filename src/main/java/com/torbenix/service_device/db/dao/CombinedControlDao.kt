package com.torbenix.service_device.db.dao

import androidx.room.Dao
import androidx.room.Query

@Dao
interface CombinedControlDao {
    /** Drops the combined controls of the magic switch with this mac. */
    @Query("DELETE FROM CombinedControl WHERE zigbeeMac = :zigbeeMac")
    fun deleteMagicCombinedControl(zigbeeMac: String)
}
