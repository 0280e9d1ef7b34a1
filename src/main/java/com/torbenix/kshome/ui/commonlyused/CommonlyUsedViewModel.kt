/*
 * Exposes the current home, its gateway, switched-on devices, gateway timed tasks and geofences to
 * the UI, and offers calls to set the gateway's away protection and switch off all devices. Each
 * method delegates to a singleton repository. Several methods read the home id from SPUtil, look
 * up that home's gateway and pass the gateway id on. The returned flows are cold, and only
 * fetchLocalHome moves its work to the IO dispatcher.
 */
package com.torbenix.kshome.ui.commonlyused

import android.util.Log
import androidx.lifecycle.ViewModel
import com.torbenix.module_device.repo.DeviceRepo
import com.torbenix.module_device.repo.GatewayRepo
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTask
import com.torbenix.module_home.repo.HomeRepo
import com.torbenix.module_scene.repo.GeofencingRepo
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_home.db.entity.Home
import com.torbenix.service_scene.db.entity.Geofencing
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.SPUtil

class CommonlyUsedViewModel : ViewModel() {
    private val gatewayRepo = GatewayRepo.INSTANCE
    private val deviceRepo = DeviceRepo.INSTANCE
    private val geofencingRepo = GeofencingRepo.INSTANCE
    private val homeRepo = HomeRepo.INSTANCE

    //查询数据库当前家庭
    fun fetchLocalHome(homeId: String): Flow<Home> {
        return flow {
             // An error from the repository flow is only logged, so the returned flow completes
             // without emitting.
             homeRepo.fetchLocalHome(homeId)
                 .catch {
                        Log.d("TAG--",it.message?:"")
                    }.collect {
                        emit(it)
                    }
                 }.flowOn(Dispatchers.IO)
             }

    //fetchLocalHomeGateway
    fun fetchGateway(): Flow<Gateway?> {
        // The home id is read when this method is called, not when the flow is collected.
        return gatewayRepo.fetchLocalHomeGateway(SPUtil.getString(
            SPUtil
                .HOME_ID
        ))
    }

    //网关设置离家防护
    fun setProtection(gateway: Gateway): Flow<BaseResponse<String>> {
        return flow {
            // The response is emitted once, and an exception from the repository reaches the
            // collector.
            emit(gatewayRepo.setGatewayProtection(gateway))
        }
    }

    //已经打开的设备
    fun fetchOpenDevices(): Flow<List<Device>> {
        return flow {
            // Because this runs inside the flow builder, the home id is read at collection time.
            val gatewayId = gatewayRepo.fetchLocalHomeGateway2(SPUtil.getString(
                SPUtil.HOME_ID
            ))
            // With no gateway for the home, an empty id is passed on instead of failing.
            emitAll(deviceRepo.fetchOpenSwitchDevices(gatewayId?.id?:""))
        }
    }

    //一键关闭智能设备
    suspend fun allCloseDevice(): BaseResponse<Any> {
        val gatewayId = GatewayRepo.INSTANCE.fetchLocalHomeGateway2(SPUtil.getString(
            SPUtil.HOME_ID
        ))

        // If the home has no gateway, `!!` throws NullPointerException to the caller.
        return deviceRepo.allCloseDevice(gatewayId?.id!!)
    }

    //获取定时任务
    fun getGatewayTimedTask(gateway: Gateway): Flow<BaseResponse<List<GatewayTimedTask>>> {
        return flow {
            emit(deviceRepo.getGatewayTimedTask(gateway))
        }
    }

    //获取电子围栏
    fun getfetchGeofencing(): Flow<List<Geofencing>> {
        return flow {
            // Every list from the repository flow is forwarded until it completes.
            emitAll(geofencingRepo.getfetchGeofencing(SPUtil.getString(
                SPUtil.HOME_ID
            )))
        }
    }
}
