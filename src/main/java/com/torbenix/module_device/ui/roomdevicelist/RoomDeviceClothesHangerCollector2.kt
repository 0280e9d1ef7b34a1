/*
 * Accepts each response emitted by a flow and drops it without any further action.
 */
package com.torbenix.module_device.ui.roomdevicelist

import kotlinx.coroutines.flow.FlowCollector

import pers.dpal.common.net.BaseResponse

class RoomDeviceClothesHangerCollector2 : FlowCollector<BaseResponse<Any>> {
    override suspend fun emit(value: BaseResponse<Any>) {}
}
