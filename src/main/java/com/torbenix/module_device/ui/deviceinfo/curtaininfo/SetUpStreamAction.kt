/*
 * Sends mode "SetUpStream" through the open listener's fragment via switchStatusCurtain.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

internal class SetUpStreamAction(private val outer: SettingOpenClickListener) : () -> Unit {
    override fun invoke() {
        outer.fragment.switchStatusCurtain("SetUpStream")
    }
}
