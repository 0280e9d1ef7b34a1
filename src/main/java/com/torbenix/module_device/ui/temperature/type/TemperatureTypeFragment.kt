/*
 * Lists light-effect tiles in a two-column grid and, after a vibration, sends a start or stop
 * request for each tap. types is open, so a subclass can supply its own list. The index sent is
 * the tapped position plus one, not the TypeBean's own number. A toast with the server message
 * appears only when the response reports success.
 */
package com.torbenix.module_device.ui.temperature.type

import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeBean
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * Light-effect modes of the lamp (same list and commands as the group mode page): a tile starts
 * mode position+1, "stop" ends it.
 */
open class TemperatureTypeFragment(device: Device) : BaseDeviceDetail1Fragment<TemperatureTypeViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = TemperatureTypeFragment(device)
    }

    /**
     * Each bean's number here equals its position plus one, so the index sent also matches the
     * bean; for example, the third tile sends 3.
     */
    open val types = listOf(
        TypeBean("冷光呼吸", "1"), TypeBean("暖光呼吸", "2"), TypeBean("日光呼吸", "3"), TypeBean("强冷暖呼吸", "4"),
        TypeBean("弱冷暖呼吸", "5"), TypeBean("冷暖呼吸交替", "6"), TypeBean("冷暖渐变", "7"), TypeBean("冷暖日光跳变", "8")
    )

    val rvAdapter = TypeAdapter()

    override fun getLayoutId() = R.layout.lamp_type_fragment

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_lamp_type).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_lamp_type).adapter = rvAdapter
        rvAdapter.setList(types)
    }

    override fun initData() {
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            vibrate()
            safeLaunch {
                val response = viewModel.setTypeLamp(mDevice, position + 1)
                if (response.success) ToastUtils.showToast(response.msg)
            }
        }
        // The stop control comes from the shared layout and stays visible here, while
        // SceneFragment hides it.
        requireView().findViewById<TextView>(R.id.stop_type).setOnClickListener {
            vibrate()
            safeLaunch {
                val response = viewModel.setStopTypeLamp(mDevice)
                if (response.success) ToastUtils.showToast(response.msg)
            }
        }
    }
}
