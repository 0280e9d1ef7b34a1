/*
 * Passes every gateway list it receives straight to thisFlow as the same instance, with no
 * filtering or copying.
 */
package com.torbenix.module_device.ui.device.newdevice

import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.FlowCollector

class FetchLocalGatewayCollector1(
    private val thisFlow: FlowCollector<List<Gateway>>
) : FlowCollector<List<Gateway>> {
    override suspend fun emit(value: List<Gateway>) {
        thisFlow.emit(value)
    }
}
