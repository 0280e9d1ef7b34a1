/*
 * Sends mode "SetDownStream" through the close listener's fragment via switchStatusCurtain.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

internal class SetDownStreamAction(private val outer: SettingCloseClickListener) : () -> Unit {
    override fun invoke() {
        outer.fragment.switchStatusCurtain("SetDownStream")
    }
}
