package com.torbenix.module_device.ui.roomdevicelist

import android.os.Vibrator
import android.view.View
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

class NewIndexRoomDeviceRVAdapter :
    BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceTemperatureControlViewHolder(itemView: View) :
        RoomDeviceViewHolder(itemView) {
        init {
            // The vibrator is looked up once per holder and handed to the listener, rather than
            // fetched on each toggle.
            val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setOnCheckedChangeListener(
                    TemperatureControlCheckedListener(
                        this,
                        vibrator
                    )
                )
        }
    }

    // 单灯/双灯
    private fun setTemperatureViewHolder(
        holder: RoomDeviceTemperatureControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text =
            device.name
        var gson = Gson()
        // Gson returns null for null or empty actions JSON, so a default action stands in and the
        // brightness and colour temperature reads below do not throw.
        val mDoubleColorTempAction =
            gson.fromJson(device.actions, DoubleColorTempAction::class.java)
                ?: DoubleColorTempAction()
        // Product type "02" shows brightness plus colour temperature, and "03" shows brightness
        // only. Any other type keeps whatever state text the recycled view last held.
        if (device.productType.equals("02")) {
            val stateStr = LTconvertSceneUtils.setLTdelayedTwo(
                mDoubleColorTempAction.setBrightness.toInt(),
                mDoubleColorTempAction.setColorTemperature.toInt(),
                mDoubleColorTempAction.switchState
            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                stateStr
        } else if (device.productType.equals("03")) {
            val stateStr = LTconvertSceneUtils.setLTdelayedOne(
                mDoubleColorTempAction.setBrightness.toInt(),
                mDoubleColorTempAction.switchState
            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                stateStr
        }
        // Text colour and switch position follow the device's own switchState, not the switchState
        // inside the parsed actions.
        if (device.switchState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.app_color
                    )
                )
            // The no-event setter moves the switch without calling the checked listener set in the
            // holder's init, so binding never sends a control command.
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(true)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.grey5
                    )
                )
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(false)
        }
    }

    // 晾衣架
    private fun setClothesHangerViewHolder(
        holder: RoomDeviceClothesHangerViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(
            device.imgUrl ?: "",
            holder.itemView.findViewById(R.id.iv_device)
        )
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text =
            device.name
        // Unlike the lamp binding, this has no default, so null or empty actions JSON makes
        // mCurtainAction null.
        val mCurtainAction = Gson().fromJson(
            device.actions,
            CurtainAction::class.java
        )
        // Only "01" counts as lit; any other lightState value shows as off.
        if (mCurtainAction.lightState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                "照明已开启"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text =
                "照明已关闭"
        }
    }


}
