/*
 * Reads and writes OblatixCamera rows and offers an account's cameras three ways. These are one
 * page by limit and offset, a Flow that emits again when the table changes, and a hand-built
 * PagingSource over the page query.
 */
package com.torbenix.module_oblatix.db.dao

import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.torbenix.module_oblatix.db.entity.OblatixCamera
import kotlinx.coroutines.flow.Flow

@Dao
abstract class OblatixCameraDao {

    @Query("SELECT * FROM OblatixCamera WHERE deviceSerial = :serial")
    abstract suspend fun getCamera(serial: String): OblatixCamera?

    @Query("DELETE FROM OblatixCamera")
    abstract suspend fun deleteAll()

    /**
     * REPLACE means inserting a camera whose deviceSerial already exists overwrites that whole
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract suspend fun insertCamera(vararg camera: OblatixCamera)

    /**
     * Ordering by deviceSerial keeps each offset pointing at the same rows from one page load to
     * the next.
     */
    @Query("SELECT * FROM OblatixCamera WHERE accountId = :accountId ORDER BY deviceSerial LIMIT :limit OFFSET :offset")
    abstract suspend fun getCamerasPage(accountId: String, limit: Int, offset: Int): List<OblatixCamera>

    @Query("SELECT * FROM OblatixCamera WHERE accountId = :accountId ORDER BY deviceSerial")
    abstract fun getCameras(accountId: String): Flow<List<OblatixCamera>>

    fun getCamerasPagingSource(accountId: String): PagingSource<Int, OblatixCamera> =
        object : PagingSource<Int, OblatixCamera>() {
            override suspend fun load(params: LoadParams<Int>): LoadResult<Int, OblatixCamera> {
                val offset = params.key ?: 0
                val data = getCamerasPage(accountId, params.loadSize, offset)
                // Example with loadSize 20: key null reads rows 0 to 19, with no previous key and
                // next key 20. Key 20 reads rows 20 to 39 with previous key 0. A page of only 7
                // rows sets the next key to null, which ends paging.
                return LoadResult.Page(data, if (offset == 0) null else maxOf(0, offset - params.loadSize),
                    if (data.size < params.loadSize) null else offset + data.size)
            }

            // Returning null makes every refresh start again from offset 0.
            override fun getRefreshKey(state: PagingState<Int, OblatixCamera>): Int? = null
        }
}
