/*
 * Wraps repository and SDK calls for an alarm list screen as cold flows, so each method does its
 * work only when its flow is collected and emits at most once. The video code fetch and update go
 * through the repository in OblatixRepo.INSTANCE with no dispatcher switch, while the alarm query,
 * mark-read and delete call EZOpenSDK on Dispatchers.IO. Failures reach collectors as a thrown
 * OblatixAlarmListException carrying an error code and message, so collectors must catch it.
 */
package com.torbenix.module_oblatix.ui.alarmlist

import androidx.lifecycle.ViewModel

import com.torbenix.module_oblatix.db.entity.OblatixCamera
import com.torbenix.module_oblatix.repo.OblatixRepo
import com.videogo.openapi.EZOpenSDK
import com.videogo.openapi.bean.EZAlarmInfo

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

import pers.dpal.common.net.BaseResponse

class AlarmListViewModel : ViewModel() {

    private val oblatixRepo = OblatixRepo.INSTANCE

    fun fetchVideoCode(camera: OblatixCamera): Flow<BaseResponse<String>> {
        // No flowOn is applied, so the repository call runs in the collector's context.
        return flow { emit(oblatixRepo.fetchVideoCode(camera)) }
    }

    fun updateVideoCode(camera: OblatixCamera): Flow<BaseResponse<String>> {
        return flow { emit(oblatixRepo.updateVideoCode(camera)) }
    }

    fun getAlarmList(
        camera: OblatixCamera,
        pageIndex: Int,
        pageSize: Int,
        beginTime: Calendar,
        endTime: Calendar
    ): Flow<List<EZAlarmInfo>> {
        return flow {
            // A code of any other length, such as 5 or 7 characters, ends the flow with an error
            // before the SDK is called.
            if (camera.videoCode.length != 6) {
                throw OblatixAlarmListException(
                    OblatixModuleErrorCode.ERROR_CODE_INVALID_VIDEO_CODE,
                    "无效验证码"
                )
            }
            // This is a blocking SDK query for one page of alarms in the given time window, and
            // the flowOn below moves it off the collector's thread.
            val list = EZOpenSDK.getInstance().getAlarmList(
                camera.deviceSerial,
                pageIndex,
                pageSize,
                beginTime,
                endTime
            )
            emit(list)
        }.flowOn(Dispatchers.IO)
    }

    fun setAlarmStatus(alarmIds: MutableList<String>): Flow<Boolean> {
        return flow {
            // A false result becomes an exception, so collectors get either a single true or an
            // error.
            if (EZOpenSDK.getInstance().updateAlarmRead(alarmIds))
                emit(true)
            else throw OblatixAlarmListException(
                OblatixModuleErrorCode.ERROR_CODE_ALARM_STATUS_SET_FAILED,
                "告警列表状态设置失败"
            )
        }.flowOn(Dispatchers.IO)
    }

    fun deleteAlarms(alarmIds: List<String>): Flow<Boolean> {
        return flow {
            // As with setAlarmStatus, a false result from the SDK is turned into an error rather
            // than an emitted false.
            if (EZOpenSDK.getInstance().deleteAlarmInfo(alarmIds, null))
                emit(true)
            else throw OblatixAlarmListException(
                OblatixModuleErrorCode.ERROR_CODE_ALARM_LIST_DELETE_FAILED,
                "删除告警记录失败"
            )
        }.flowOn(Dispatchers.IO)
    }

}
