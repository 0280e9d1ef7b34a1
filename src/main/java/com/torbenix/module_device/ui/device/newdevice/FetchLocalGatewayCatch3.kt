/*
 * Handles a gateway-flow error by ignoring it: nothing is emitted and the throwable is not
 * rethrown.
 */
package com.torbenix.module_device.ui.device.newdevice

import com.torbenix.service_device.db.entity.Gateway
import kotlinx.coroutines.flow.FlowCollector

internal class FetchLocalGatewayCatch3 {
    suspend operator fun invoke(collector: FlowCollector<List<Gateway>>, it: Throwable) {}
}
