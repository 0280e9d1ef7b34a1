/*
 * Serves as a two-argument predicate over old and new gateway snapshots: it returns true only when
 * their ids are equal, and only then does it redraw the gateway card. A null new gateway hides the
 * switch and the timing, one-click-close and geofencing rows, and shows the back icon. A present
 * gateway shows those views, hides the icon, and sets the switch and status text from
 * defendStatus.
 */
package com.torbenix.kshome.ui.commonlyused

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbenix.kshome.R
import com.torbenix.service_device.db.entity.Gateway
import com.kyleduo.switchbutton.SwitchButton

/**
 * Compares two gateway snapshots, updating the views and the fragment's gateway as a side effect
 * whenever the ids match.
 */
internal class GatewayStatusUpdate(private val fragment: CommonlyUsedFragment) : (Gateway?, Gateway?) -> Boolean {
    override fun invoke(old: Gateway?, new: Gateway?): Boolean {
        // Two null snapshots have equal ids here, so they still reach the null branch below and
        // return true.
        if (old?.id != new?.id) return false
        // The fragment keeps the newer copy, so the next toggle starts from its arm status.
        fragment.gateway = new
        if (new == null) {
            fragment.requireView().findViewById<TextView>(R.id.tv_gateway_status).setText(R.string.index_home_gateway)
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).visibility = View.GONE
            fragment.requireView().findViewById<ImageView>(R.id.icon_back).visibility = View.VISIBLE

            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_gateway_timing).visibility = View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_one_click_close).visibility = View.GONE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_geofencing).visibility = View.GONE
        } else {
            // Only exactly "01" counts as armed; any other value, including null, shows the switch
            // off with the removal text.
            if ("01" == new.defendStatus) {
                // The no-event setter changes the switch without triggering its change listener
                // for this redraw.
                fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).setCheckedImmediatelyNoEvent(true)
                fragment.requireView().findViewById<TextView>(R.id.tv_gateway_status).setText(R.string.index_home_protection)
            } else {
                fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).setCheckedImmediatelyNoEvent(false)
                fragment.requireView().findViewById<TextView>(R.id.tv_gateway_status).setText(R.string.index_home_removal)
            }
            fragment.requireView().findViewById<SwitchButton>(R.id.sb_gateway).visibility = View.VISIBLE
            fragment.requireView().findViewById<ImageView>(R.id.icon_back).visibility = View.GONE

            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_geofencing).visibility = View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_gateway_timing).visibility = View.VISIBLE
            fragment.requireView().findViewById<ConstraintLayout>(R.id.cl_one_click_close).visibility = View.VISIBLE
        }
        // Returns true for every id match, whether or not anything else changed.
        return true
    }

}
