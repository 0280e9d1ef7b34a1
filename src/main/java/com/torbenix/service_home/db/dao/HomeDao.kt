/*
 * Declares the Room queries and writes for the Home table. Reads come either as Flow streams,
 * which emit again when the table changes, or as plain blocking calls. Every per-user list is
 * ordered by sort descending, then by newest createTime first.
 */
package com.torbenix.service_home.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torbenix.service_home.db.entity.Home
import kotlinx.coroutines.flow.Flow

@Dao
interface HomeDao {
    @Query("SELECT * FROM Home")
    fun getAll(): List<Home>

    @Query("DELETE FROM Home ")
    suspend fun deleteAll()

    @Query("SELECT * FROM Home WHERE id =:id")
    fun getHome(id: String): Flow<Home>

    @Query("SELECT * FROM Home")
    fun getHomeFlowList(): Flow<List<Home>>

    /**
     * getHomes, getUserHome and getAllHome run the same SQL and return identical streams.
     */
    @Query("SELECT * FROM Home WHERE userId =:userId order by sort desc,createTime desc")
    fun getHomes(userId: String): Flow<List<Home>>

    @Query("SELECT * FROM Home WHERE userId =:userId order by sort desc,createTime desc")
    fun getUserHome(userId: String): Flow<List<Home>>


    @Query("SELECT * FROM Home WHERE userId =:userId order by sort desc,createTime desc")
    fun getHomeList(userId: String): List<Home>

    @Query("SELECT * FROM Home WHERE userId =:userId order by sort desc,createTime desc")
    fun getAllHome(userId: String): Flow<List<Home>>

    /**
     * Returns null when no row has this id. The query runs on the calling thread, and Room rejects
     * main-thread queries by default.
     */
    @Query("SELECT * FROM Home WHERE id =:id")
    fun getHomeNoFlow(id: String): Home?

    @Query("SELECT * FROM Home WHERE userId =:userId order by sort desc,createTime desc")
    fun getUserHomeNoFlow(userId: String): MutableList<Home>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHomes(vararg homes: Home)

    /**
     * Rows are matched by primary key id, so a Home whose id is not in the table changes nothing.
     */
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateHomes(vararg homes: Home)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateHomeWithoutDeal(vararg home: Home)

    @Delete
    fun delete(home:Home)

    /**
     * Deletes by id without loading the row first, and a missing id deletes nothing.
     */
    @Query("DELETE FROM Home  WHERE id =:homeId")
    fun delete(homeId:String)

}
