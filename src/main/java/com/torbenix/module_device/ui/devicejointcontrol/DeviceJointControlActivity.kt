/*
 * Lists the joint-control records of a switch. initView reads the switch and wires the
 * RecyclerView. initData then starts two coroutines: one calls fetchCombinedControl with the
 * switch's Zigbee MAC, product type and gateway, and the other collects the local records for that
 * MAC and button number. Each local emission replaces the whole adapter list, and rows show each
 * record's name.
 */
package com.torbenix.module_device.ui.devicejointcontrol

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.newswitchinfo.NewSwitchInfoViewModel
import com.torbenix.service_device.db.entity.CombinedControl
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.BaseRVAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager

/**
 * 联控: the devices a touch switch's button drives (its joint-control records), from the cloud and
 * the local copy. Takes the switch as extra "device".
 */
class DeviceJointControlActivity : BaseViewModelActivity<NewSwitchInfoViewModel>() {
    lateinit var device: Device
    val rvAdapter = DeviceJointControlRVAdapter()

    override fun getLayoutId(): Int = R.layout.activity_device_joint_control

    override fun initView() {
        // Throws if the "device" extra is missing. It must run before initData, which reads
        // device.
        device = intent.getParcelableExtra("device")!!
        findViewById<RecyclerView>(R.id.rv_recycle).layoutManager = NewLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter
    }

    override fun initData() {
        // The button number is the segment after the first "_" in productType. For example, "X_2"
        // or "X_2_Y" give "2", while "X" or a null productType give "1".
        val startDeviceNum = if (device.productType?.contains("_") == true) device.productType!!.split("_")[1] else "1"
        safeLaunch {
            viewModel.fetchCombinedControl(device.zigbeeMac, device.productType, device.gatewayId)
        }
        safeLaunch {
            // A null MAC is queried as "". Errors are dropped by the empty catch, so a failing
            // query ends collection with no message and leaves the list as it was.
            viewModel.fetchLocalCombinedDeviceMacControl(device.zigbeeMac ?: "", startDeviceNum)
                .catch { }
                .collect {
                    // Each emission is a full snapshot, so the old rows are cleared before the new
                    // ones are added and the whole list is redrawn.
                    rvAdapter.clear()
                    rvAdapter.addAll(it)
                    rvAdapter.notifyDataSetChanged()
                }
        }
    }

    override fun bindListener() {
    }

    class DeviceJointControlRVAdapter : BaseRVAdapter<CombinedControl, RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(mLayoutInflater.inflate(R.layout.item_device_joint_control, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // A record without a name shows an empty row label.
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = getItem(position).name ?: ""
        }
    }
}
