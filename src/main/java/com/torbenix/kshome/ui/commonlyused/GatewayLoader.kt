/*
 * Watches the gateway flow from the view model and mirrors each distinct value into the fragment's
 * gateway card. Repeats that GatewayStatusUpdate judges equal are skipped, and upstream errors go
 * to onGatewayError. Each accepted value is stored in gateway before getGatewayTimedTask runs and
 * the views are set. A null gateway hides the switch and the timing, one-click-close and
 * geofencing rows; otherwise those are shown and the back icon is hidden.
 */
package com.torbenix.kshome.ui.commonlyused

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbenix.kshome.R
import com.kyleduo.switchbutton.SwitchButton
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun CommonlyUsedFragment.loadGateway() {
    viewModel.fetchGateway()
        .distinctUntilChanged(GatewayStatusUpdate(this))
        .catch { onGatewayError(it) }
        .collect { new ->
            gateway = new
            // Runs for every accepted value, null included, after gateway has been updated.
            getGatewayTimedTask()
            if (gateway == null) {
                view!!.findViewById<TextView>(R.id.tv_gateway_status)
                    .setText(R.string.index_home_gateway)
                view!!.findViewById<SwitchButton>(R.id.sb_gateway).visibility = View.GONE
                view!!.findViewById<ImageView>(R.id.icon_back).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.cl_gateway_timing).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.cl_one_click_close).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.cl_geofencing).visibility = View.GONE
            } else {
                // Only the exact string "01" checks the switch and shows the protection text; any
                // other value unchecks it and shows the removal text.
                if (gateway!!.defendStatus == "01") {
                    // The no-event setter keeps the switch's change listener from firing during
                    // this sync.
                    view!!.findViewById<SwitchButton>(R.id.sb_gateway)
                        .setCheckedImmediatelyNoEvent(true)
                    view!!.findViewById<TextView>(R.id.tv_gateway_status)
                        .setText(R.string.index_home_protection)
                } else {
                    view!!.findViewById<SwitchButton>(R.id.sb_gateway)
                        .setCheckedImmediatelyNoEvent(false)
                    view!!.findViewById<TextView>(R.id.tv_gateway_status)
                        .setText(R.string.index_home_removal)
                }
                view!!.findViewById<SwitchButton>(R.id.sb_gateway).visibility = View.VISIBLE
                view!!.findViewById<ImageView>(R.id.icon_back).visibility = View.GONE
                view!!.findViewById<ConstraintLayout>(R.id.cl_geofencing).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.cl_gateway_timing).visibility = View.VISIBLE
                view!!.findViewById<ConstraintLayout>(R.id.cl_one_click_close).visibility = View.VISIBLE

            }
        }
}
