package com.torbenix.module_device.ui.devicedetail.zigbee.clotheshanger

import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

class ClothesHangerFragmentControlHeightCollector : FlowCollector<Any> {

    // The response of the height control request is not used.
    override suspend fun emit(value: Any) {
        // The cast throws if the flow emits anything other than a BaseResponse.
        value as BaseResponse<*>
    }
}
