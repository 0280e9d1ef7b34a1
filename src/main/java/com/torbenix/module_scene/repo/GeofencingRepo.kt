/*
 * Keeps a local Room table of geofences in step with the scene server. Each suspend method
 * switches to the IO dispatcher, wraps its work in easyRequest, calls one remote endpoint, and on
 * success writes the result to the DAO, so readers of the local queries see the change. A fetch
 * replaces the whole table. Creating, editing or toggling a fence passes the returned rows to the
 * DAO insert, and deleting removes rows by id. One lazily built INSTANCE holds the shared
 * database, DAO and API client.
 */
package com.torbenix.module_scene.repo

import androidx.room.withTransaction
import com.torbenix.module_scene.entity.NewgeofenceEntity
import com.torbenix.module_scene.net.SceneRetrofitClient
import com.torbenix.service_scene.db.SceneDatabase
import com.torbenix.service_scene.db.entity.Geofencing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.app.AppHelper
import pers.dpal.common.extension.easyRequest
import pers.dpal.common.net.BaseResponse

class GeofencingRepo {

    companion object {
        /**
         * Built on first access under a lock, so concurrent first readers get the same repo and
         * the same database handle.
         */
        val INSTANCE: GeofencingRepo by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GeofencingRepo()
        }
    }

    /**
     * Opened with the application context when the repo is constructed, so that context must be
     * available before INSTANCE is first read.
     */
    private val db = SceneDatabase.getInstance(AppHelper.getContext())

    private val geofencingDao = db.geofencingDao()

    private val sceneApi = SceneRetrofitClient.apiService

    //获取 围栏
    suspend fun fetchGeofencing(gatewayId: String): BaseResponse<List<Geofencing>> =
        withContext(Dispatchers.IO) {
            easyRequest {
                val response = sceneApi.fetchGeofencing(gatewayId)
                // Three outcomes. If the call succeeds with rows, the table is replaced. If it
                // succeeds with an empty or null list, or fails, the local table is cleared.
                if (response.success) {
                    if (!response.getDataObject().isNullOrEmpty()) {
                        // The delete and insert share one transaction, so if the insert throws,
                        // the delete is rolled back and the old rows stay.
                        db.withTransaction {
                            geofencingDao.deleteAll()
                            geofencingDao.insert(*response.getDataObject()!!.toTypedArray())
                        }
                    } else {
                        // These deletes run outside a transaction. A failed response also wipes
                        // the local cache.
                        geofencingDao.deleteAll()
                    }
                } else {
                    geofencingDao.deleteAll()
                }
                response
            }
        }

    //获取 围栏
    fun getfetchGeofencing(): Flow<List<Geofencing>> = geofencingDao.fetchGeofencing()

    //新建
    suspend fun newGeoFence(
        gatewayId: String,
        startSceneId: String,
        endSceneId: String,
        geofencing: ArrayList<Geofencing>,
        distance: Double,
        time: String
    ): BaseResponse<List<Geofencing>> =
        withContext(Dispatchers.IO) {
            easyRequest {
                val geofenceEntityList = ArrayList<NewgeofenceEntity>()
                // Builds one request item for each passed geofence. Only its type is read from the
                // input.
                geofencing.forEach {
                    val newgeofence = NewgeofenceEntity()
                    newgeofence.gatewayId = gatewayId
                    // Type "0" means enter and binds startSceneId. Any other type means leave and
                    // binds endSceneId. For example, types ["0","1"] give two items bound to start
                    // and then end.
                    newgeofence.name = (if (it.type == "0") "进入" else "离开")
                    newgeofence.sceneId = (if (it.type == "0") startSceneId else endSceneId)
                    newgeofence.distance = distance
                    newgeofence.enable = true
                    newgeofence.time = time
                    newgeofence.type = it.type
                    geofenceEntityList.add(newgeofence)
                }
                val geofenceResponse = sceneApi.newGeofence(geofenceEntityList)
                if (geofenceResponse.success && geofenceResponse.getDataObject() != null) {
                    // Rows are stored from the server reply, not from the request, so
                    // server-assigned ids reach the table.
                    geofencingDao.insert(*geofenceResponse.getDataObject()!!.toTypedArray())
                }
                geofenceResponse
            }
        }

    //修改
    suspend fun modifyGeofencing(
        startSceneId: String,
        endSceneId: String,
        geofencing: ArrayList<Geofencing>,
        distance: Double,
        time: String
    ): BaseResponse<List<Geofencing>> =
        withContext(Dispatchers.IO) {
            easyRequest {
                val geofenceEntityList = ArrayList<NewgeofenceEntity>()
                geofencing.forEach {
                    val modifygeofence = NewgeofenceEntity()
                    // Edits send each fence's id. Gateway id and type are not set, and each fence
                    // keeps its own enable flag.
                    modifygeofence.id = it.id
                    modifygeofence.name = (if (it.type == "0") "进入" else "离开")
                    modifygeofence.sceneId = (if (it.type == "0") startSceneId else endSceneId)
                    modifygeofence.distance = distance
                    modifygeofence.enable = it.enable
                    modifygeofence.time = time

                    geofenceEntityList.add(modifygeofence)
                }
                val geofenceResponse = sceneApi.modifyGeofencing(geofenceEntityList)
                if (geofenceResponse.success && geofenceResponse.getDataObject() != null) {
                    geofencingDao.insert(*geofenceResponse.getDataObject()!!.toTypedArray())
                }
                geofenceResponse
            }
        }

    //修改使能
    suspend fun modifyGeofencingEnable(
        geofencing: ArrayList<Geofencing>,
        enable: Boolean
    ): BaseResponse<List<Geofencing>> =
        withContext(Dispatchers.IO) {
            easyRequest {
                val geofenceEntityList = ArrayList<NewgeofenceEntity>()
                geofencing.forEach {
                    val modifygeofence = NewgeofenceEntity()
                    // Only id and enable are filled in. Every other field keeps the
                    // NewgeofenceEntity default.
                    modifygeofence.id = it.id
                    modifygeofence.enable = enable
                    geofenceEntityList.add(modifygeofence)
                }
                val geofencereState = sceneApi.modifyGeofencingEnable(geofenceEntityList)
                if (geofencereState.success && geofencereState.getDataObject() != null) {
                    // Subscribers on the default EventBus get the returned list before it is
                    // written locally.
                    EventBus.getDefault().post(geofencereState.getDataObject())
                    geofencingDao.insert(*geofencereState.getDataObject()!!.toTypedArray())
                }
                geofencereState
            }
        }

    //删除
    suspend fun deleteGeofencing(geofencing: ArrayList<Geofencing>): BaseResponse<Boolean> =
        withContext(Dispatchers.IO) {
            easyRequest {
                val geofenceEntityList = ArrayList<String>()
                geofencing.forEach {
                    geofenceEntityList.add(it.id)
                }
                // Sends only the ids.
                val state = sceneApi.deleteGeofencing(geofenceEntityList)
                if (state.success) {
                    geofencing.forEach {
                        // Local rows are removed one at a time by the input ids, not by the server
                        // reply, and only when the server reports success.
                        geofencingDao.deleteId(it.id)
                    }
                }
                state
            }
        }

    //获取 围栏  通过 homeId
    suspend fun getfetchGeofencing(homeId: String) = geofencingDao.fetchGeofencingHomeId(homeId)


    //获取 本地围栏  通过 homeId
    suspend fun getLocalGeofencingNoFlow(homeId: String) =
        geofencingDao.localGeofencingNoFlow(homeId)

}
