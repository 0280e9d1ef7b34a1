/*
 * Gives the main screen gateway, home, geofencing and unread-message data by delegating to shared
 * repository singletons. Several calls read the current home id from SPUtil under HOME_ID, so that
 * id must be stored before they are used. Network results are wrapped in cold flows, so each
 * repository call runs only when the flow is collected, and runs again on every collection.
 */
package com.torbenix.kshome.ui.main

import android.util.Log

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.repo.UserUnreadMsgRepo
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.repo.GeofencingRepo
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_device.db.entity.UserUnreadMsg
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_scene.db.entity.Geofencing

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import pers.dpal.common.entity.ReturnEntity
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class MainViewModel : ViewModel() {

    private val gatewayRepo = GatewayRepo.INSTANCE

    private val homeRepo = HomeRepo.INSTANCE

    private val geofencingRepo = GeofencingRepo.INSTANCE

    private val userUnreadMsgRepo = UserUnreadMsgRepo.INSTANCE

    suspend fun fetchLocalHomeGateway2(homeId: String): Gateway? {
        return gatewayRepo.fetchLocalHomeGateway2(homeId)
    }

    fun fetchCurrentHome(): Flow<Home?> {
        return homeRepo.fetchLocalHome(SPUtil.getString(SPUtil.HOME_ID))
    }

    fun fetchLocalHomeList(): List<Home> {
        return homeRepo.fetchLocalHomeList()
    }

    fun fetchLocalUserMsgCount(id: String) : Flow<UserUnreadMsg?> {
       return userUnreadMsgRepo.fetchLocalUnreadMsgCount(id)
    }

    /**
     * Nothing is sent when this method is called; the report call runs each time the returned flow
     * is collected.
     */
    fun getReturnReportDistance(returnEntitys: ArrayList<ReturnEntity>): Flow<BaseResponse<String>> {
        return flow {
            emit(homeRepo.getReturnReportDistance(returnEntitys))
        }
    }

    suspend fun getLocalGeofencingNoFlow(homeId: String): List<Geofencing>? {
        return geofencingRepo.getLocalGeofencingNoFlow(homeId)
    }

    /**
     * When collected, the current home's gateway is read first, and its id is then passed to the
     * geofencing fetch, so the two steps run in that order.
     */
    fun fetchGeofencing(): Flow<BaseResponse<List<Geofencing>>> {
        return flow {
            emit(
                geofencingRepo.fetchGeofencing(gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))!!.id)
            )
        }
    }

    /**
     * Same lookup as fetchLocalHomeGateway2, but it uses the stored current home id instead of a
     * caller-supplied one.
     */
    suspend fun fetchLocalHomeGateway(): Gateway? {
        return gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(SPUtil.HOME_ID))
    }

    fun fetchLocalHome(homeId: String): Flow<Home?> {
        return flow {
            // Errors from the repository flow are logged and end the stream without reaching the
            // collector. flowOn runs this upstream collection on the IO dispatcher.
            homeRepo.fetchLocalHome(homeId)
                .catch { e -> Log.d("TAG--", e.message.orEmpty()) }.collect {
                    emit(it)
                }
        }.flowOn(Dispatchers.IO)
    }
}
