/*
 * Keeps the weekdays chosen on the date screen in a list that callers get and change directly, and
 * wraps the geofence create and modify calls in cold flows. Each flow emits one repository
 * response, and its body runs only when collected.
 */
package com.torbenix.module_scene.ui.address.add

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_scene.entity.WeeklyBean
import com.torbenix.module_scene.repo.GeofencingRepo
import com.torbenix.service_scene.db.entity.Geofencing

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class GeofenceAddViewModel: ViewModel() {
    private val geofencingRepo = GeofencingRepo.INSTANCE
    private val gatewayRepo = GatewayRepo.INSTANCE

    /**
     * Shared with SelectDateActivity, which clears it, fills it from checked rows and reads it
     * back on confirm.
     */
    private val selectHome = arrayListOf<WeeklyBean>()

    fun getSelectHome(): ArrayList<WeeklyBean> = selectHome


     suspend fun newGeoFence(startSceneId:String,endSceneId:String,geofencing:ArrayList<Geofencing>,distance:Double,time: String): Flow<BaseResponse<List<Geofencing>>> {
        return flow{
            // The gateway is looked up for the home id stored in SPUtil; a null result makes the
            // !! below throw inside the flow, so the collector receives the exception.
            val gateway = gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))

            emit(geofencingRepo.newGeoFence(gateway!!.id,startSceneId,endSceneId,geofencing,distance,time))
        }
    }


    suspend fun modifyGeofencing(
        startSceneId: String,
        endSceneId: String,
        geofencing: ArrayList<Geofencing>,
        distance: Double,
        time: String
    ):Flow<BaseResponse<List<Geofencing>>> {
        // Unlike create, modify needs no gateway id.
        return flow{
            emit(geofencingRepo.modifyGeofencing(startSceneId,endSceneId,geofencing,distance,time))
        }
    }

}
