/*
 * Receives the unread message count response; emit only binds it to a local.
 */
package com.torbenix.kshome.ui.index

import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse

class UnreadMsgCountCollector : FlowCollector<BaseResponse<String>> {
    override suspend fun emit(value: BaseResponse<String>) {
        val response = value
    }

}
