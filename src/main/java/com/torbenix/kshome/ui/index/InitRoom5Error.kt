/*
 * Private handler for a room-list flow error; its body is empty, so the throwable is dropped.
 */
package com.torbenix.kshome.ui.index

import com.torbenix.service_home.db.entity.Room
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

private suspend fun FlowCollector<BaseResponse<List<Room>>>.initRoom5Error(it: Throwable) {
}
