/*
 * Closes the loading dialog for every group response, whether it succeeded or failed.
 */
package com.torbenix.kshome.ui.index

import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.net.BaseResponse

internal suspend fun onGroupResponse(response: BaseResponse<*>) {
    CommonLoadingDialog.dismiss()
}
