/*
 * Wraps a PermissionDialog as a no-argument callback that only dismisses it.
 */
package com.torbenix.kshome.ui.index

import pers.dpal.common.dialog.PermissionDialog

class DismissPermissionDialogAction(private val dialog: PermissionDialog) : ()->Unit{
    override fun invoke() {
        dialog.dismiss()
    }
}
