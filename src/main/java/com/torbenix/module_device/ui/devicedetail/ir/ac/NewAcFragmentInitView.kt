/*
 * Keeps the air-conditioner screen in step with a device record. Each value from the view model's
 * device flow replaces the fragment's device and parses its actions JSON into the view model's
 * ACAction. The parsed ACAction then drives the mode label and buttons, fan-speed styling, switch
 * state and temperature. invoke suspends while collecting, so it must run in a coroutine and only
 * while the fragment has a view, since requireView throws otherwise.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.service_device.deviceaction.ACAction
import com.google.gson.Gson
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

class NewAcFragmentInitView(
    private val fragment: NewAcFragment,
    private val viewModel: NewAcViewModel
) {

    suspend operator fun invoke() {
        fragment.apply {
            viewModel.observeDevice(fragment.mDevice.id)
                .catch {
                }
                .collect {
                    fragment.mDevice = it
                    // When actions is null, the previously parsed acAction is kept, so the screen
                    // shows the last known state.
                    if (it.actions != null) {
                        viewModel.acAction =
                            Gson().fromJson(it.actions, ACAction::class.java)
                    }
                    // mode is a digit string; a non-numeric value falls back to label index 0,
                    // while "2", for example, shows modes[2].
                    val acAction = viewModel.acAction
                    //set air conditioner mode
                    this.requireView().findViewById<TextView>(R.id.tv_mode).text =
                        fragment.modes[acAction.mode.toIntOrNull() ?: 0]
                    // At most one of the five mode layouts is selected, the one whose code
                    // matches; any other mode string selects none.
                    this.requireView().findViewById<LinearLayout>(R.id.ll_automatic)
                        .isSelected = acAction.mode == "0"
                    this.requireView().findViewById<LinearLayout>(R.id.ll_refrigeration)
                        .isSelected = acAction.mode == "1"
                    this.requireView().findViewById<LinearLayout>(R.id.ll_dehumidification)
                        .isSelected = acAction.mode == "2"
                    this.requireView().findViewById<LinearLayout>(R.id.ll_fresh)
                        .isSelected = acAction.mode == "3"
                    this.requireView().findViewById<LinearLayout>(R.id.ll_heating)
                        .isSelected = acAction.mode == "4"
                    //set air conditioner speed
                    val style = acAction.airSpeed.toIntOrNull()
                    // A non-numeric airSpeed or a value outside 0..3 matches no branch and leaves
                    // the speed styling as it was.
                    when (style) {
                        0 -> fragment.autoStyle()
                        1 -> fragment.lowStyle()
                        2 -> fragment.mediumStyle()
                        3 -> fragment.highStyle()
                    }
                    //set air conditioner status
                    viewModel.setSwitch(acAction.open)

                    this.requireView().findViewById<TextView>(R.id.tv_temperature).text =
                        java.lang.String.valueOf(acAction.tem)
                    // The power, minus and plus controls all follow the open flag, so they appear
                    // selected only while the unit is on.
                    this.requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose)
                        .isSelected = acAction.open
                    this.requireView().findViewById<LinearLayout>(R.id.ll_reduce)
                        .isSelected = acAction.open
                    this.requireView().findViewById<LinearLayout>(R.id.ll_plus)
                        .isSelected = acAction.open
                }
        }
    }
}
