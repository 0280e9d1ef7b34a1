/*
 * Sends each home-list response to onHomesReceived. Failures from the flow upstream call
 * onInitDataError instead.
 */
package com.torbenix.kshome.ui.index

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

internal suspend fun IndexFragment.collectHomes() {
    viewModel.fetchHomes()
        .catch { onInitDataError() }
        .collect { onHomesReceived(it) }
}
