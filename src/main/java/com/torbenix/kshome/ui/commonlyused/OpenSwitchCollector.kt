/*
 * Reacts to each emitted list of open devices by storing its size on the fragment, rendering that
 * count as styled HTML text, and swapping which of two one-click-close images is shown.
 */
package com.torbenix.kshome.ui.commonlyused

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.torbenix.kshome.R
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.FlowCollector

/**
 * 显示当前未关闭的设备数量，并切换一键关闭的图标
 */
class OpenSwitchCollector(private val fragment: CommonlyUsedFragment) : FlowCollector<List<Device>> {

    override suspend fun emit(value: List<Device>) {
        val list = value
        fragment.openDeviceSize = list.size
        val str = "<font color=\"#036AB9\"><strong>${list.size}</strong>个</font>设备未关"
        // The view!! calls throw if the fragment has no view when a value is emitted.
        fragment.view!!.findViewById<TextView>(R.id.tv_one_click_close).text = Html.fromHtml(str)
        // An empty list hides iv_one_click_close and shows icon_one_click_close_back; any other
        // size, such as 3, reverses that.
        if (list.size == 0) {
            fragment.view!!.findViewById<ImageView>(R.id.iv_one_click_close).visibility = View.GONE
            fragment.view!!.findViewById<ImageView>(R.id.icon_one_click_close_back).visibility = View.VISIBLE
        } else {
            fragment.view!!.findViewById<ImageView>(R.id.iv_one_click_close).visibility = View.VISIBLE
            fragment.view!!.findViewById<ImageView>(R.id.icon_one_click_close_back).visibility = View.GONE
        }

    }

}
