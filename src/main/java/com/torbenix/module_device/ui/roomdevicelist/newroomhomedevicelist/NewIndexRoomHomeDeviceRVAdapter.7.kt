package com.torbenix.module_device.ui.roomdevicelist.newroomhomedevicelist

import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.temperature.utils.LTconvertSceneUtils
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CurtainAction
import com.torbenix.service_device.deviceaction.DoubleColorTempAction
import com.google.gson.Gson
import com.kyleduo.switchbutton.SwitchButton
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.util.imageloader.ImageLoader

class NewIndexRoomHomeDeviceRVAdapter: BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    // 温控器
    inner class RoomDeviceTemperatureControlViewHolder(itemView: View): RoomDeviceViewHolder(itemView) {
        init {
            var vb: Vibrator? = null
            // The vibrator is looked up once per holder, not on every toggle.
            vb = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch).setOnCheckedChangeListener { _, isChecked ->
                if (vb!!.hasVibrator()) { //判断有没有震动 如果有震动才震动
                    // The pattern waits 0 ms and then vibrates for 100 ms. A repeat index of -1
                    // plays it once.
                    vb!!.vibrate(longArrayOf(0, 100), -1)
                }
                // adapterPosition is NO_POSITION while the item is being removed or laid out, so
                // the click is ignored then instead of reading a stale row.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    val mDevice: Device = getItem(position)
                    // Gson returns null for null or empty JSON, so a default action is used and
                    // the text still builds.
                    val mDeviceAction = Gson().fromJson(mDevice.actions, DoubleColorTempAction::class.java)?: DoubleColorTempAction()
                    val stateView = itemView.findViewById<TextView>(R.id.tv_device_state)
                    // Only the displayed text changes here. The stored brightness and colour
                    // temperature are shown with the new switch flag, "01" for on and "00" for
                    // off.
                    stateView.text = LTconvertSceneUtils.setLTdelayedTwo(mDeviceAction.setBrightness.toInt(), mDeviceAction.setColorTemperature.toInt(), if (isChecked) "01" else "00")
                    stateView.setTextColor(ContextCompat.getColor(context, if (isChecked) R.color.app_color else R.color.grey5))
                }
            }
        }
    }

    /**********************  ViewBinder  Start ***********************/

    // 温控器
    private fun setTemperatureViewHolder(holder: RoomDeviceTemperatureControlViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        val mDeviceAction = Gson().fromJson(device.actions, DoubleColorTempAction::class.java)?: DoubleColorTempAction()
        val lightContentText : CharSequence
        // Product type "02" shows brightness and colour temperature. Type "03" shows brightness
        // only.
        if(device.productType.equals("02")){
            lightContentText = LTconvertSceneUtils.setLTdelayedTwo(mDeviceAction.setBrightness.toInt(),mDeviceAction.setColorTemperature.toInt(),mDeviceAction.switchState)
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = lightContentText
        }else if(device.productType.equals("03")){
            lightContentText = LTconvertSceneUtils.setLTdelayedOne(mDeviceAction.setBrightness.toInt(),mDeviceAction.switchState)
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = lightContentText
        }
        // The colour and the switch follow device.switchState, not the switchState inside actions.
        if(device.switchState=="01"){
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.app_color))
            // Setting the switch without firing an event keeps binding from running the listener,
            // so recycled rows do not vibrate or rewrite their text.
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(true)
        }else{
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).setTextColor(ContextCompat.getColor(context, R.color.grey5))
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch).setCheckedImmediatelyNoEvent(false)
        }
    }

    // 晾衣架
    private fun setClothesHangerViewHolder(holder: RoomDeviceClothesHangerViewHolder, device: Device) {
        ImageLoader.loadImage(device.imgUrl?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // 获取照明状态
        val mdDeviceActionCurtain: CurtainAction = Gson().fromJson(device.actions, CurtainAction::class.java)
        // Only "01" counts as lighting on. Any other value, including null, shows it as off.
        if (mdDeviceActionCurtain.lightState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已开启"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已关闭"
        }
    }

    /**********************  ViewBinder End ***********************/
}
