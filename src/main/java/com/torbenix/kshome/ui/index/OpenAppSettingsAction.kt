/*
 * When invoked, opens the system app-details settings screen for this app through the dialog, then
 * dismisses the dialog.
 */
package com.torbenix.kshome.ui.index

import android.content.Intent
import android.net.Uri

import pers.dpal.common.app.AppHelper
import pers.dpal.common.dialog.PermissionDialog

class OpenAppSettingsAction(private val dialog: PermissionDialog) : ()->Unit{
    override fun invoke() {
        Intent().apply {
            action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            // The package URI names this app, so the settings screen opens on its own entry.
            data = Uri.fromParts("package", AppHelper.app.packageName, null)
            dialog.startActivity(this)
        }
        dialog.dismiss()
    }
}
