/*
 * Room DAO over the gateway table: writes by id (REPLACE insert, update, delete, clear all) and
 * reads by home, id or Zigbee MAC. Reads typed Flow emit again whenever the table changes. The
 * others query once on the calling thread and return null when nothing matches.
 */
package com.torbenix.service_device.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.Flow

@Dao
interface GatewayDao {
    /**
     * REPLACE overwrites a gateway with the same id, so inserting again acts as an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertGateway(vararg gateways: Gateway)

    @Delete
    fun delete(gateway: Gateway)

    @Update
    fun updateGatewayDao(vararg gateways: Gateway)

    @Query("DELETE FROM gateway")
    suspend fun clearAll()

    /**
     * LIMIT 1 with no ORDER BY means SQLite picks the row when a home holds several gateways.
     */
    @Query("SELECT * FROM gateway WHERE homeId = :iHomeId LIMIT 1")
    fun getHomeGateway(iHomeId: String): Flow<Gateway?>

    @Query("SELECT * FROM gateway WHERE homeId = :iHomeId")
    fun getHomeGatewayList(iHomeId: String): Flow<List<Gateway>>

    /**
     * Substring match on name: "hub" finds "Main Hub", since SQLite LIKE ignores ASCII case.
     */
    @Query("SELECT * FROM gateway WHERE homeId = :iHomeId AND name like '%' || :name || '%'")
    fun getHomeGatewayList(iHomeId: String, name: String): Flow<List<Gateway>>

    @Query("SELECT * FROM gateway WHERE homeId = :iHomeId LIMIT 1")
    fun getHomeGatewayFlow(iHomeId: String): Flow<Gateway?>

    @Query("SELECT * FROM gateway WHERE homeId = :iHomeId LIMIT 1")
    fun getHomeGateway2(iHomeId: String): Gateway?

    @Query("SELECT * FROM gateway WHERE zigbeeMac = :zigbeeMac LIMIT 1")
    fun getLocalGatewayMac(zigbeeMac: String): Gateway?

    @Query("SELECT * FROM gateway WHERE id = :id LIMIT 1")
    fun getGateway(id: String): Gateway?

    @Query("SELECT * FROM gateway WHERE id = :id LIMIT 1")
    fun getGatewayFlow(id: String): Flow<Gateway?>

    @Query("SELECT * FROM gateway WHERE zigbeeMac = :zigbeeMac LIMIT 1")
    fun getGatewayByMac(zigbeeMac: String): Gateway?
}
