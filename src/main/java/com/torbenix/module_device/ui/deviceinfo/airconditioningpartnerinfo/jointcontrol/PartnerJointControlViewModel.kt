/*
 * Wraps DeviceRepo requests about a central air-conditioner's linked devices in cold flows, each
 * emitting the single repository response; no request runs until the returned flow is collected,
 * and only the repository instance is shared.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.jointcontrol

import androidx.lifecycle.ViewModel

import com.torbenix.module_device.entity.DataObject
import com.torbenix.module_device.entity.acEndDeviceMessage
import com.torbenix.module_device.repo.DeviceRepo

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import pers.dpal.common.net.BaseResponse

class PartnerJointControlViewModel : ViewModel() {

    val repo = DeviceRepo.INSTANCE

    //    获取中控下关联的从设备
    fun getfeathCenterAcJointControl(startDeviceId: String): Flow<BaseResponse<DataObject<MutableList<acEndDeviceMessage>>>> = flow {
        // Runs on every collection, so collecting the same flow twice repeats the request.
        emit(repo.fetchCenterAcJointControl(startDeviceId))
    }

    /**
     * 解除中控与从设备的联动
     */
    fun deletefeathCenterAcJointControl(startDeviceId: String): Flow<BaseResponse<String>> = flow {
        emit(repo.deleteCenterAcJointControl(startDeviceId))
    }

    /**
     * Passes the id through unchanged, unlike the other two methods, which take the start device
     * id.
     */
    fun unbindCenterAcJointControl(id: String): Flow<BaseResponse<String>> = flow {
        emit(repo.unbindCenterAcJointControl(id))
    }
}
