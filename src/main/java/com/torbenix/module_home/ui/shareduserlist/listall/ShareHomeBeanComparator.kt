/*
 * Sorts by createTime, descending: a user created at 200 comes before one created at 100.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import com.torbenix.module_home.bean.ShareHomeBean

/** Newest users first. */
class ShareHomeBeanComparator : Comparator<ShareHomeBean> {
    override fun compare(o1: ShareHomeBean, o2: ShareHomeBean) = o2.createTime.compareTo(o1.createTime)
}
