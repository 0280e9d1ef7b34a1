/*
 * Shows how many scenes are set up for a smart bed device and opens the scene setup screen when
 * the row is tapped. getFetchSmartWifiBedRelation collects the view model's flow and writes a
 * summary into the item_bed_scene row. It runs from initChildView and again on every onResume.
 * bindChildListener passes the device to SmartBedOrSceneActivity.
 */
package com.torbenix.module_device.ui.deviceinfo.smartBedinfo

import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.smartBedinfo.bedorscene.SmartBedOrSceneActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class SmartBedInfoFragment(mDevice: Device) :
    DeviceInfoFragment<SmartBedInfoViewModel>(mDevice) {

    companion object {

        fun newInstance(mDevice: Device): SmartBedInfoFragment {

            return SmartBedInfoFragment(mDevice)
        }
    }

    override fun getChildLayoutId() = R.layout.smart_bed_infor_fragment

    override fun initChildView() {
        getFetchSmartWifiBedRelation()
    }

    override fun initChildData() {

    }

    private fun getFetchSmartWifiBedRelation() {

        safeLaunch {

            // The empty catch drops any exception, so a failed request leaves the row text
            // unchanged.
            viewModel.fetchSmartWifiBedRelation(mDevice).catch {

            }.collect {

                // A response that is not successful also leaves the row unchanged.
                if (it.success) {

                    // A null list and an empty list both show the setup prompt; a list of 3
                    // entries shows a count of 3.
                    if (it.dataObject.isNullOrEmpty()) {
                        view!!.findViewById<SimpleItemView>(R.id.item_bed_scene)
                            .setContent("点击配置场景")
                    } else {

                        view!!.findViewById<SimpleItemView>(R.id.item_bed_scene)
                            .setContent("已配置${it.dataObject!!.size}个场景")
                    }

                }
            }
        }

    }

    override fun bindChildListener() {

        view!!.findViewById<SimpleItemView>(R.id.item_bed_scene).setOnClickListener {

            // The activity starts only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {

                val intent = Intent(context, SmartBedOrSceneActivity::class.java)

                // The device goes in under the key "device" for the started activity to read.
                intent.putExtra("device", mDevice)

                startActivity(intent)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Fetching again on each resume lets the row show changes made on the scene screen once
        // the user returns.
        getFetchSmartWifiBedRelation()
    }
}
