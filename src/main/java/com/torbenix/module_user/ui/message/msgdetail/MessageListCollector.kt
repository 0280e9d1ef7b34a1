/*
 * Takes each message-list response for MessageDetailActivity and writes it directly into that
 * activity's refresh layout and adapter.
 */
package com.torbenix.module_user.ui.message.msgdetail

import com.torbenix.module_user.entity.MsgBean
import kotlinx.android.synthetic.main.activity_message_detail.*
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

class MessageListCollector(private val activity: MessageDetailActivity) : FlowCollector<BaseResponse<*>> {
    override suspend fun emit(value: BaseResponse<*>) {
        // Both finish calls run on every response, so whichever gesture started the fetch stops,
        // even on failure.
        activity.srl_msg_detail.finishRefresh()
        activity.srl_msg_detail.finishLoadMore()

        if (value.success) {
            if (activity.pageIndex == 1) {
                activity.msgRVAdapter.clear()
            }
            // Sorted newest first by createTime within this page only.
            activity.msgRVAdapter.addAll((value.dataObject!! as Iterable<MsgBean>)
                .sortedByDescending { it.createTime })
            activity.msgRVAdapter.notifyDataSetChanged()
        } else {
            ToastUtils.showToast(value.msg)
        }
    }

}
