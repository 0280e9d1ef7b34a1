/*
 * Feeds the address list screen with home, geofencing and gateway data by wrapping repository
 * singletons in flows or a suspend call. Geofencing and gateway lookups read the stored home id
 * from SPUtil when they run.
 */
package com.torbenix.module_scene.ui.address

import android.util.Log
import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.repo.GeofencingRepo
import com.torbenix.module_scene.repo.SceneRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Geofencing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pers.dpal.common.util.SPUtil

class AddressListViewModel : ViewModel() {

    private val homeRepo = HomeRepo.INSTANCE
    val sceneRepo = SceneRepo.INSTANCE
    private val gatewayRepo = GatewayRepo.INSTANCE

    private val geofencingRepo = GeofencingRepo.INSTANCE


    /**
     * Repository errors are logged and swallowed, so the flow completes without emitting, and
     * upstream work runs on IO.
     */
    fun fetchLocalHome(homeId: String) = flow {
        homeRepo.fetchLocalHome(homeId)
            .catch {
                Log.d("TAG--", it.message ?: "")
            }
            .collect {
                emit(it)
            }
    }.flowOn(Dispatchers.IO)

    /**
     * With no catch or flowOn, errors reach the collector and the work runs on the collector's
     * dispatcher.
     */
    fun fetchGeofencing() = flow {
        val home_id= SPUtil.getString(SPUtil.HOME_ID)
        geofencingRepo.getfetchGeofencing(home_id).collect {
            emit(it)
        }
    }


    /**
     * The repository call happens only when the flow is collected, emitting its single result.
     */
    suspend fun modifyGeofencingEnable(geofencing: ArrayList<Geofencing>, enable: Boolean) = flow {
        emit(geofencingRepo.modifyGeofencingEnable(geofencing, enable))
    }

    /**
     * Follows the same deferred, single-emission pattern as modifyGeofencingEnable.
     */
    suspend fun deleteGeofencing(geofencing: ArrayList<Geofencing>) = flow {
        emit(geofencingRepo.deleteGeofencing(geofencing))
    }

    suspend fun fetchLocalHomeGateway2(): Gateway? {
        val home_id= SPUtil.getString(SPUtil.HOME_ID)
        return gatewayRepo.fetchLocalHomeGateway2(home_id)
    }

}
