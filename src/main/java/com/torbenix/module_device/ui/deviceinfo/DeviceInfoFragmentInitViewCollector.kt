/*
 * Collects the Device emitted in DeviceInfoFragment.initView and sets up the shared info rows. It
 * first shows or hides rows by device type, then fills in the name, room, image, number, switch
 * time and MAC for every type. The visibility checks run in order, so a later block can undo an
 * earlier one. For example, type 71 first loses the joint-control row in the not-1-or-2 block,
 * then gets it back in its own block. Every row is looked up through fragment.requireView, so
 * emission must happen while the fragment's view exists.
 */
package com.torbenix.module_device.ui.deviceinfo

import android.view.View
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.FlowCollector
import pers.dpal.common.widget.itemview.SimpleItemView

class DeviceInfoFragmentInitViewCollector(private val fragment: DeviceInfoFragment<*>) :
    FlowCollector<Device> {
    override suspend fun emit(value: Device) {

        // Any type other than 1 and 2, including 7 and 71, loses the joint-control, update-time
        // and MAC rows and their separator lines here.
        if (value.type != 1 && value.type != 2){

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_centerac_joint_control).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_centerac_joint_control).visibility = View.GONE

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_update_time).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_update_time).visibility = View.GONE

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_mac).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_mac).visibility = View.GONE

        }

        // Type 2 keeps its MAC row but hides the joint-control and update-time rows.
        if (value.type == 2){

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_centerac_joint_control).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_centerac_joint_control).visibility = View.GONE

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_update_time).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_update_time).visibility = View.GONE
        }

        // Type 7 already lost the rows above in the first block; this also hides the room and
        // image rows.
        if (value.type == 7){

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_centerac_joint_control).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_centerac_joint_control).visibility = View.GONE

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_room).visibility = View.GONE
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_image).visibility = View.GONE

        }

        // Type 71 re-shows the joint-control row and its line and shows the device-number row and
        // its line. Its MAC row stays hidden from the first block.
        if (value.type == 71){

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_device_number).visibility = View.VISIBLE
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_centerac_joint_control).visibility = View.VISIBLE
            fragment.requireView().findViewById<View>(R.id.line_centerac_joint_control).visibility = View.VISIBLE
            fragment.requireView().findViewById<View>(R.id.item_line_number).visibility = View.VISIBLE

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_image).visibility = View.GONE

            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_update_time).visibility = View.GONE
            fragment.requireView().findViewById<View>(R.id.line_update_time).visibility = View.GONE

        }

        // Content is set whatever the row's visibility, and null values become empty strings.
        fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_device_number).setContent(value.centralAcCode?:"")
        fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_image).setRightIcon(value.imgUrl?:"")
        fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_name).setContent(value.name ?: "")
        fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_room).setContent(value.roomName ?: "")
        // switchTime is read as milliseconds since the epoch and formatted in the default locale
        // and time zone. A new formatter is built on each emission.
        val sdf = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")
        val date = sdf.format(Date(value.switchTime))
        fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_update_time).setContent(date)
        // Type 2 retitles the MAC row and shows wifiMac. The else branch writes zigbeeMac, but
        // after the visibility blocks above that row is still visible only for type 1.
        if (value.type == 2){
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_mac).setTitle("WiFiMac")
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_mac).setContent(value.wifiMac?:"")
        }else{
            fragment.requireView().findViewById<SimpleItemView>(R.id.item_device_mac).setContent(value.zigbeeMac?:"")
        }
    }

}
