/*
 * Shows eight scene tiles in a two-column grid with the stop control hidden. A tap looks up its
 * brightness and colour-temperature pair in presets by position and sends it through
 * DimmingViewModel. When the fragment is hosted by TemperatureActivity, it then passes the same
 * values and switch state "01" to setPattern. Labels and presets are matched by index only, so
 * both lists must keep the same order and length.
 */
package com.torbenix.module_device.ui.temperature.scene

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.lamp.color.type.TypeBean
import com.torbenix.module_device.ui.temperature.TemperatureActivity
import com.torbenix.module_device.ui.temperature.dimming.DimmingViewModel
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * Preset scenes of the two-colour-temperature lamp (same presets as the group scene page): a tile
 * sends its brightness and colour temperature.
 */
class SceneFragment(device: Device) : BaseDeviceDetail1Fragment<DimmingViewModel>(device) {

    companion object {
        fun newInstance(device: Device) = SceneFragment(device)
    }

    /** brightness to colour temperature, in tile order */
    private val presets = listOf(90 to 60, 90 to 90, 90 to 40, 90 to 5, 100 to 100, 80 to 38, 50 to 1, 4 to 1)

    val rvAdapter = TypeAdapter()

    override fun getLayoutId() = R.layout.lamp_type_fragment

    override fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_lamp_type).layoutManager = GridLayoutManager(context, 2)
        requireView().findViewById<RecyclerView>(R.id.rv_lamp_type).adapter = rvAdapter
        requireView().findViewById<View>(R.id.stop_type).visibility = View.GONE
        // Each label's TypeBean gets its index as text, "0" to "7", in the same order as presets.
        rvAdapter.setList(listOf("春天", "夏天", "秋天", "冬天", "明亮", "电视", "柔光", "起夜").mapIndexed { i, name -> TypeBean(name, "$i") })
    }

    override fun initData() {
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            val (brightness, colorTemp) = presets[position]
            safeLaunch {
                // The toast and setPattern run once this call returns, whatever its response says;
                // only a thrown exception stops them.
                viewModel.controlBrightnessColorTemp(mDevice, brightness, colorTemp)
                ToastUtils.showToast("已发送")
                (activity as? TemperatureActivity)?.setPattern(brightness, colorTemp, "01", mDevice)
            }
        }
    }
}
