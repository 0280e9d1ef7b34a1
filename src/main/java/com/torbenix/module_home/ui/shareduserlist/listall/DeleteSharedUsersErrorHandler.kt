/*
 * Fragment extension that does one thing: dismiss the common loading dialog.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import pers.dpal.common.dialog.CommonLoadingDialog

internal fun SharedUserListFragment.handleDeleteSharedUsersError() {
    CommonLoadingDialog.dismiss()
}
