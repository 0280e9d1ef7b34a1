/*
 * Sends mode "DeleteTrip" through the delete listener's fragment via switchStatusCurtain.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

internal class DeleteTripAction(private val outer: SettingDeleteClickListener) : () -> Unit {
    override fun invoke() {
        outer.fragment.switchStatusCurtain("DeleteTrip")
    }
}
