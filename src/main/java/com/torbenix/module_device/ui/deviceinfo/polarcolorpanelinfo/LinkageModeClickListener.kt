/*
 * Toggles the linkage row between expanded and collapsed on each click, keeping the state in the
 * fragment's shared flag. Expanding turns the row's arrow downward and reveals action rows chosen
 * by the mode of the first linkage entry, taken from the response captured at construction.
 * Collapsing restores the right arrow and hides those rows. Because the flag lives on the
 * fragment, any other code that changes it also changes what the next click does.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo

import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.LinkageEntity
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.widget.itemview.SimpleItemInForView

class LinkageModeClickListener(
    private val fragment: PolarColorPanelFragment,
    private val response: BaseResponse<List<LinkageEntity>>
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Flag 0 means collapsed. The flag flips before the mode check, so an unrecognised mode
        // still counts as expanded with nothing shown, and the next click collapses.
        if (fragment.flag == 0) {
            fragment.flag = 1;
            // The response list must not be empty, since index 0 is read in every mode check.
            if ((response.dataObject as List<LinkageEntity>)[0].mode == "switch") {
                fragment.requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                    .setRightIcon(R.drawable.icon_back_bottom)
                fragment.requireView().findViewById<RelativeLayout>(R.id.item_delete).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.line_delete).visibility =
                    View.VISIBLE
            } else if ((response.dataObject as List<LinkageEntity>)[0].mode == "sync") {
                fragment.requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                    .setRightIcon(R.drawable.icon_back_bottom)
                fragment.requireView().findViewById<RelativeLayout>(R.id.item_delete).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.line_delete).visibility =
                    View.VISIBLE
            } else if ((response.dataObject as List<LinkageEntity>)[0].mode == "customize") {
                fragment.requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                    .setRightIcon(R.drawable.icon_back_bottom)
                fragment.requireView().findViewById<RelativeLayout>(R.id.item_delete).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.line_delete).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_open).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<LinearLayout>(R.id.ll_close).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.line_open).visibility =
                    View.VISIBLE
                fragment.requireView().findViewById<View>(R.id.line_close).visibility =
                    View.VISIBLE
            }
        } else {
            // Collapsing hides all six views whatever the mode, so it undoes any expand branch,
            // including views that were never shown.
            fragment.flag = 0;
            fragment.requireView().findViewById<SimpleItemInForView>(R.id.item_device_liandong)
                .setRightIcon(R.drawable.icon_back_right)
            fragment.requireView().findViewById<RelativeLayout>(R.id.item_delete).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_delete).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
            fragment.requireView().findViewById<LinearLayout>(R.id.ll_close).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_open).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_close).visibility = View.GONE
        }
    }
}
