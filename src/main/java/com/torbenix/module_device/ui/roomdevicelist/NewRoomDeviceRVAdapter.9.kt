package com.torbenix.module_device.ui.roomdevicelist

import android.content.Context
import android.os.Vibrator
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.service_device.db.entity.Device
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.base.rv.BaseRVAdapter

/**
 * Adapter for the room device list. Each device kind has its own ViewHolder subclass; all of them
 * share the item-wide click that opens the device detail screen.
 */
class NewRoomDeviceRVAdapter(val context: Context) : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    /**
     * Base holder: registers the item click once at creation, so every subclass inherits
     * navigation to device detail without binding it again.
     */
    open inner class RoomDeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        init {
            itemView.setOnClickListener(RoomDeviceViewHolderClickListener(this))
        }



    }




    /**
     * Holder for Wi-Fi curtains. Listeners are attached once in init, not on bind, so they read
     * the adapter position at click time through the holder.
     */
    inner class RoomDeviceWiFiCurtainViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){

        init {
            var vibrator: Vibrator? = null
            // The non-null assertion throws during holder creation if the system returns no
            // Vibrator service.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(WiFiCurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(WiFiCurtainCloseClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(WiFiCurtainStopClickListener(this, vibrator))
        }

    }

    inner class RoomDeviceCurtainViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<TextView>(R.id.tv_control_open).setOnClickListener(CurtainOpenClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_close).setOnClickListener(CurtainCloseClickListener(this, vibrator))
            itemView.findViewById<TextView>(R.id.tv_control_stop).setOnClickListener(CurtainStopClickListener(this, vibrator))
        }
    }

    inner class RoomDeviceSensorViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){

    }

    inner class RoomDeviceLockViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){

    }

    inner class RoomDeviceTempControlViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(TempControlButton1ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(TempControlButton2ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(TempControlButton3ClickListener(this, vibrator))
        }
    }

    /**
     * isControl is copied into the button-1 listener as a constructor value; later changes inside
     * the listener don't reach this local.
     */
    inner class RoomDeviceCenterAcTempControlViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            var isControl = true
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(CenterAcTempControlButton1ClickListener(this, vibrator, isControl))
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(CenterAcTempControlButton2ClickListener(this, vibrator))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(CenterAcTempControlButton3ClickListener(this, vibrator))
        }
    }

    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            var vibrator: Vibrator? = null
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            // The checked listener also fires when the switch state is set in code, so setting it
            // during bind runs the vibration and the visibility change too.
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener(TemperatureSwitchCheckedListener(this, vibrator))

        }

    }

    inner class RoomDeviceMusicViewHolder(itemView: View) : RoomDeviceViewHolder(itemView){
        init {
            itemView.findViewById<ImageView>(R.id.iv_control_btn2).setOnClickListener(MusicButton2ClickListener(this))
            // Button 1 is given the item view and navigates from it, taking the same detail action
            // as the item click.
            itemView.findViewById<ImageView>(R.id.iv_control_btn1).setOnClickListener(MusicButton1ClickListener(this,itemView))
            itemView.findViewById<ImageView>(R.id.iv_control_btn3).setOnClickListener(MusicButton3ClickListener(this))
        }
    }


    private class RoomDeviceViewHolderClickListener(val viewHolder: RoomDeviceViewHolder): View.OnClickListener{
        override fun onClick(v: View?) {
            viewHolder.itemView.findNavController().navigate(R.id.action_roomDeviceListFragment_to_deviceDetailFragment)
        }

    }

    /**
     * Opens the curtain bottom sheet with status 1. Position is always passed as 0, and the
     * adapter position lets the sheet find the row.
     */
    private class WiFiCurtainOpenClickListener(val viewHolder: RoomDeviceWiFiCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)
            val curtainStatus = 1
            val curtainPosition = 0
            viewHolder.itemView.findNavController()
                .navigate(NewRoomDeviceListFragmentDirections
                    .actionRoomDeviceListFragmentToCurtainDeviceDragBottomSheet(curtainStatus, curtainPosition, viewHolder.absoluteAdapterPosition))

        }

    }

    /**
     * Same as the open listener, but with status 0.
     */
    private class WiFiCurtainCloseClickListener(val viewHolder: RoomDeviceWiFiCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{
        override fun onClick(v: View?) {
            vibrator.vibrate(200L)
           val curtainStatus = 0
           val curtainPosition = 0
            viewHolder.itemView.findNavController()
                .navigate(NewRoomDeviceListFragmentDirections.actionRoomDeviceListFragmentToCurtainDeviceDragBottomSheet(curtainStatus, curtainPosition, viewHolder.absoluteAdapterPosition))

        }

    }

    private class WiFiCurtainStopClickListener(val viewHolder: RoomDeviceWiFiCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)
        }

    }
    private class CurtainOpenClickListener(val viewHolder: RoomDeviceCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(100L)

        }

    }

    private class CurtainCloseClickListener(val viewHolder: RoomDeviceCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class CurtainStopClickListener(val viewHolder: RoomDeviceCurtainViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class TempControlButton1ClickListener(val viewHolder: RoomDeviceTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(100L)
            // Toggles the selected state on each press, so the drawable selector switches between
            // its two states: off, on, off, and so on.
            v!!.isSelected = !v.isSelected
        }

    }

    private class TempControlButton2ClickListener(val viewHolder: RoomDeviceTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class TempControlButton3ClickListener(val viewHolder: RoomDeviceTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    /**
     * isControl is held per listener instance, and so per ViewHolder. Once cleared it stays
     * cleared after the holder is recycled for another row.
     */
    private class CenterAcTempControlButton1ClickListener(val viewHolder: RoomDeviceCenterAcTempControlViewHolder, val vibrator: Vibrator, var isControl: Boolean): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(100L)
            // Only the first press marks the button as selected
            if (isControl){
                v!!.isSelected = true
                isControl = !isControl
            }



        }

    }

    private class CenterAcTempControlButton2ClickListener(val viewHolder: RoomDeviceCenterAcTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    private class CenterAcTempControlButton3ClickListener(val viewHolder: RoomDeviceCenterAcTempControlViewHolder, val vibrator: Vibrator): View.OnClickListener{

        override fun onClick(v: View?) {
            vibrator.vibrate(200L)

        }
    }

    /**
     * Shows the control panel only while the switch is checked; View.GONE also removes its space
     * from the row layout.
     */
    private class TemperatureSwitchCheckedListener(val viewHolder: RoomDeviceTemperatureControlViewHolder, val vibrator: Vibrator): CompoundButton.OnCheckedChangeListener{
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            vibrator.vibrate(100)
            // findViewById runs on every change because the holder keeps no reference to the
            // layout.
            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.cl_control_layout).visibility = if (isChecked) View.VISIBLE else View.GONE
        }

    }

    private class MusicButton1ClickListener(val viewHolder: RoomDeviceMusicViewHolder, val view: View): View.OnClickListener{
        override fun onClick(v: View?) {

            view.findNavController().navigate(R.id.action_roomDeviceListFragment_to_deviceDetailFragment)
        }

    }

    private class MusicButton2ClickListener(val viewHolder: RoomDeviceMusicViewHolder): View.OnClickListener{
        override fun onClick(v: View?) {

        }
    }

    private class MusicButton3ClickListener(val viewHolder: RoomDeviceMusicViewHolder): View.OnClickListener{
        override fun onClick(v: View?) {

        }
    }



}
