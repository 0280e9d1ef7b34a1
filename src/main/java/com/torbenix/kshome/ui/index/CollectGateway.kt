/*
 * Sends each gateway emitted by the view model's flow to onGatewayReceived. Failures from the flow
 * go to onGatewayError.
 */
package com.torbenix.kshome.ui.index

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun IndexFragment.collectGateway() {
    viewModel.fetchGateway()
        .catch { onGatewayError() }
        .collect { onGatewayReceived(it) }
}
