package com.torbenix.kshome.ui.commonlyused

import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.FlowCollector

/**
 * Swallows the error, so the flow completes without emitting.
 */
internal suspend fun FlowCollector<Gateway>.onGatewayError(it: Throwable) {
    // Errors from the gateway flow are ignored
}
