/*
 * Room DAO for learnt IR buttons. It inserts with REPLACE by id and wipes all rows. It reads one
 * device's buttons either as a Flow that re-emits on table changes or as a one-shot list on the
 * calling thread.
 */
package com.torbenix.service_device.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.service_device.db.entity.IRCodeBtn
import kotlinx.coroutines.flow.Flow

@Dao
interface IRCodeBtnDao {
    @Query("SELECT * FROM IRCodeBtn WHERE deviceId = :deviceId")
    fun getIRCodeBtns(deviceId: String): Flow<List<IRCodeBtn>>

    @Query("SELECT * FROM IRCodeBtn WHERE deviceId = :deviceId")
    fun getNoFlowIRCodeBtns(deviceId: String): List<IRCodeBtn>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg btns: IRCodeBtn)

    /**
     * Removes every device's buttons, not just one device's.
     */
    @Query("DELETE FROM IRCodeBtn")
    fun clearAll()
}
