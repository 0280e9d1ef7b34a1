/*
 * Extension on the fragment whose only step is closing the loading dialog.
 */
package com.torbenix.module_home.ui.shareduserlist.listall

import pers.dpal.common.dialog.CommonLoadingDialog

internal fun SharedUserListFragment.handleModifySharedUsersStatusError() {
    CommonLoadingDialog.dismiss()
}
