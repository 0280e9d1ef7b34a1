/*
 * Closes the given gateway dialog when invoked as a no-argument callback.
 */
package com.torbenix.kshome.ui.commonlyused

import pers.dpal.common.dialog.GatewayDialog

/**
 * 关闭未添加网关的提示框
 */
class GatewayDialogDismiss(private val dialog: GatewayDialog): () -> Unit {
    override fun invoke() {
        dialog.dismiss()
    }
}
