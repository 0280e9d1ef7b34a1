/*
 * Applies each page of shared users from the data flow to the list. Every response first ends any
 * pending refresh or load-more. On success it dismisses the loading dialog and appends the items,
 * sorted by ShareHomeBeanComparator and wrapped in CheckWrapped, to rvAdapter. It then turns
 * load-more on or off depending on the page size. On failure it dismisses the dialog and toasts
 * the server message.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import com.torbenix.module_home.R
import com.torbenix.module_home.bean.ShareHomeBean
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.ToastUtils

internal class GetDataCollector(private val fragment: SharedUserListFragment) :
    FlowCollector<BaseResponse<List<ShareHomeBean>>> {
    override suspend fun emit(value: BaseResponse<List<ShareHomeBean>>) {
        // Both finish calls run on every response, so whichever gesture started the request stops
        // its indicator.
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
            .finishLoadMore()
        fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users).finishRefresh()
        if(value.success){
            CommonLoadingDialog.dismiss()
            value.dataObject?.let {
                for (item in it.sortedWith(ShareHomeBeanComparator())) {
                    fragment.rvAdapter.add(CheckWrapped(item))
                    fragment.rvAdapter.notifyDataSetChanged()
                }
                // Example with pageSize 30: a page of 30 items keeps load-more on, while 12 items
                // marks the last page and turns it off; a null payload also turns it off.
                if(it.size >= fragment.pageSize){
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
                        .setEnableLoadMore(true)
                }else{
                    fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
                        .setEnableLoadMore(false)
                }
            } ?: fragment.requireView().findViewById<SmartRefreshLayout>(R.id.srl_shared_users)
                .setEnableLoadMore(false)
        }else{
            CommonLoadingDialog.dismiss()
           ToastUtils.showToast(fragment.context,value.msg)
        }
    }
}
