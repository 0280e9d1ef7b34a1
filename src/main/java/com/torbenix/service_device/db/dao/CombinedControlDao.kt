package com.torbenix.service_device.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_device.db.entity.CombinedControl
import kotlinx.coroutines.flow.Flow

@Dao
interface CombinedControlDao {
    /** Drops the combined controls of the magic switch with this mac. */
    @Query("DELETE FROM CombinedControl WHERE zigbeeMac = :zigbeeMac")
    fun deleteMagicCombinedControl(zigbeeMac: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(controls: List<CombinedControl>)

    /** The combined controls of one button of the magic switch with this mac. */
    @Query("SELECT * FROM CombinedControl WHERE zigbeeMac = :zigbeeMac AND startDeviceNum = :startDeviceNum")
    fun getCombinedControls(zigbeeMac: String, startDeviceNum: String): Flow<List<CombinedControl>>

    @Query("DELETE FROM CombinedControl WHERE zigbeeMac = :zigbeeMac AND startDeviceNum = :startDeviceNum")
    fun deleteCombinedControls(zigbeeMac: String, startDeviceNum: String)
}
