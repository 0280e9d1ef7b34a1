/*
 * Wraps three DeviceRepo calls, each in a cold flow that emits the single response. A call runs
 * only when the flow is collected, and again on every new collection.
 */
package com.torbenix.module_device.ui.devicejointcontrol.centeracjointcontrol

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.module_device.repo.DeviceRepo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class CenterAcJointControlViewModel : ViewModel() {

    val repo = DeviceRepo.INSTANCE

    /**
     * Exceptions from the repository call are not caught here, so they reach the collector.
     */
    fun getfeathCenterAcJointControl(startDeviceId: String): Flow<BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>> = flow {
        emit(repo.fetchCenterAcJointControl(startDeviceId))
    }
    fun deletefeathCenterAcJointControl(startDeviceId: String): Flow<BaseResponse<String>> = flow {
        emit(repo.deleteCenterAcJointControl(startDeviceId))
    }
    fun unbindCenterAcJointControl(id: String): Flow<BaseResponse<String>> = flow{
        emit(repo.unbindCenterAcJointControl(id))
    }
}
