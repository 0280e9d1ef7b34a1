package com.torbenix.module_device.ui.roomdevicelist

import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.CompoundButton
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

class NewRoomDeviceRVAdapter : BaseRVAdapter<Device, RecyclerView.ViewHolder>() {

    inner class RoomDeviceTemperatureControlViewHolder(
            itemView: View
    ) :
            RoomDeviceViewHolder(itemView) {

        init {

            var vibrator: Vibrator? = null
            // The !! makes a missing vibrator service fail when the holder is created, so the
            // later ?. never sees null.
            vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!


            // 开关按钮监听
            itemView.findViewById<SwitchButton>(R.id.sb_switch)
                    .setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(
                                view: CompoundButton,
                                isChecked: Boolean
                        ) {
                            // 点击按钮震动
                            vibrator?.vibrate(VibrationEffect.createOneShot(20, 255))
                        }
                    })
        }
    }

    private fun setTemperatureViewHolder(
        holder: RoomDeviceTemperatureControlViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))

        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name
        // Gson returns null when actions is null or empty, so a default DoubleColorTempAction
        // stands in and the state text is still built.
        val doubleColorTempAction = Gson().fromJson(
            device.actions,
            DoubleColorTempAction::class.java
        ) ?: DoubleColorTempAction()

        // Only product types "02" and "03" set the state text; for any other type the row keeps
        // whatever text the recycled view last showed.
        if (device.productType.equals("02")) {

            // Type "02" reports brightness and colour temperature; type "03" below reports
            // brightness only.
            var s = LTconvertSceneUtils.setLTdelayedTwo(
                doubleColorTempAction.setBrightness.toInt(),
                doubleColorTempAction.setColorTemperature.toInt(), doubleColorTempAction.switchState

            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .text = s
        } else if (device.productType.equals("03")) {
            var s = LTconvertSceneUtils.setLTdelayedOne(
                doubleColorTempAction.setBrightness.toInt(),
                doubleColorTempAction.switchState

            )
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .text = s

        }

        // The switch colour and checked state follow device.switchState, not the switchState
        // parsed from actions; any value other than "01" shows as off.
        if (device.switchState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(ContextCompat.getColor(context, R.color.app_color))

            // The NoEvent setter updates the switch without firing the change listener, so
            // rebinding a recycled row does not trigger the vibration.
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(true)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state)
                .setTextColor(ContextCompat.getColor(context, R.color.grey5))
            holder.itemView.findViewById<SwitchButton>(R.id.sb_switch)
                .setCheckedImmediatelyNoEvent(false)

        }

    }

    private fun setClothesHangerViewHolder(
        holder: RoomDeviceClothesHangerViewHolder,
        device: Device
    ) {
        ImageLoader.loadImage(device.imgUrl ?: "", holder.itemView.findViewById<ImageView>(R.id.iv_device))
        holder.itemView.findViewById<TextView>(R.id.tv_device_name).text = device.name

        // Unlike the temperature row, there is no fallback here: a null or empty actions string
        // yields null and the lightState read below throws.
        val curtainAction: CurtainAction = Gson().fromJson(
                device.actions,
                CurtainAction::class.java
        )

        if (curtainAction.lightState == "01") {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已开启"
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_device_state).text = "照明已关闭"
        }

    }

}
