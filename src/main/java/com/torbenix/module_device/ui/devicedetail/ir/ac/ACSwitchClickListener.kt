/*
 * Toggles the air conditioner's power on a click. On an IO coroutine it vibrates and flips the
 * open and switch flags, then updates the three layouts on the main thread. Only after that does
 * it send controlACSwitch with the new open state.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import android.view.View
import android.widget.LinearLayout
import com.torbenix.module_device.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pers.dpal.common.extension.safeLaunch

class ACSwitchClickListener(private val fragment: NewAcFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        CoroutineScope(Dispatchers.IO).safeLaunch {
            fragment.vibrate()
            // open and switch are each negated, not copied from one another, so they stay equal
            // after a click only if they were equal before it.
            fragment.viewModel.acAction.open = !fragment.viewModel.acAction.open
            fragment.viewModel.switch = !fragment.viewModel.switch
            // View changes must happen on the main thread because the coroutine runs on IO; the
            // selected state of switch, minus and plus follows open.
            withContext(Dispatchers.Main) {
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose)
                    .setSelected(fragment.viewModel.acAction.open)
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_reduce)
                    .setSelected(fragment.viewModel.acAction.open)
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_plus)
                    .setSelected(fragment.viewModel.acAction.open)
            }

            fragment.viewModel.controlACSwitch(fragment.mDevice, fragment.viewModel.acAction.open)
        }
    }
}
