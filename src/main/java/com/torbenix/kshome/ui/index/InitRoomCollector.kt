/*
 * Receives a room-list response from a flow; emit binds the value to a local and takes no further
 * action.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

/**
 * 获取房间列表
 */
class InitRoomCollector : FlowCollector<BaseResponse<List<Room>>> {
    override suspend fun emit(value: BaseResponse<List<Room>>) {
        val response = value
    }

}
