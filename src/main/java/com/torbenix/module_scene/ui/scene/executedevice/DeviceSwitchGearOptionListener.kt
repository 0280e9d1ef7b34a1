/*
 * Applies a gear picked in a select-options dialog to one device's entry in a scene's execute
 * list. The picked label sets newOption, which goes to fragment.switchDevice, and the returned
 * command is written into cmd. Both are Ref holders that the caller can also read. When the
 * command is non-empty, the entry is updated, the list is redrawn and all items are stored on the
 * scene as JSON.
 */
package com.torbenix.module_scene.ui.scene.executedevice

import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import kotlin.jvm.internal.Ref
import pers.dpal.common.extension.safeLaunch

internal class DeviceSwitchGearOptionListener(
    private val dialog: SelectOptionsDialog,
    private val fragment: ExecuteDeviceFragment,
    private val cmd: Ref.ObjectRef<String>,
    private val executeDevice: SmartExecuteDevice,
    private val newOption: Ref.IntRef,
    private val device: Device
) : Function2<String, Int, Unit> {
    override fun invoke(option: String, index: Int) {
        // Only the labels 0档 to 5档 set a value. Any other label keeps newOption at its prior
        // value, and index is never read.
        when (option) {
            "0档" -> {
                newOption.element = 0
            }
            "1档" -> {
                newOption.element = 1
            }
            "2档" -> {
                newOption.element = 2
            }
            "3档" -> {
                newOption.element = 3
            }
            "4档" -> {
                newOption.element = 4
            }
            "5档" -> {
                newOption.element = 5
            }
        }
        dialog.safeLaunch {
            cmd.element = fragment.switchDevice(
                device,
                executeDevice.controlParam.gatewayMac,
                executeDevice.state != 1,
                newOption.element
            )
            // An empty command leaves the entry, the list and the scene untouched.
            if (cmd.element.isNotEmpty()) {
                executeDevice.cmd = cmd.element
                // Example: picking 3档 on an entry in state 1 yields state 2, duration 3 and
                // stateDes 关闭 | 3档.
                if (executeDevice.state == 1) {
                    executeDevice.state = 2
                    executeDevice.controlParam.actions.duration =
                        newOption.element
                    executeDevice.stateDes =
                        "关闭 | " + executeDevice.controlParam.actions.duration + "档"
                }
                fragment.executeRVAdapter.notifyDataSetChanged()
                // Nothing is saved when the view model has no scene.
                fragment.viewModel.scene?.executeDeviceState =
                    Gson().toJson(fragment.executeRVAdapter.items)
            }
        }
    }

}
