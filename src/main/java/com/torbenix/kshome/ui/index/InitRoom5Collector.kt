/*
 * Receives a room-list response from a flow; emit only binds the value to a local and does nothing
 * else.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

class InitRoom5Collector : FlowCollector<BaseResponse<List<Room>>> {
    override suspend fun emit(value: BaseResponse<List<Room>>) {
        val response = value
    }

}
