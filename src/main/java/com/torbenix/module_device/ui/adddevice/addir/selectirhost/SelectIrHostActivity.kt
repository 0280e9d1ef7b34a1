/*
 * Lists infrared host devices for the series passed in under "ir_add". When a host is tapped, it
 * builds a Device from that host and sends it on to brand selection or saving. The list source
 * depends on whether the series code contains "SetTopBox", and both loading and clicks read
 * seriesDevice, so preInitView must set it first. When the next screen returns RESULT_OK, this
 * screen passes the result back and closes, unwinding the add flow.
 */
package com.torbenix.module_device.ui.adddevice.addir.selectirhost

import android.app.Activity
import android.content.Intent

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.SeriesDevice
import com.torbenix.module_device.ui.adddevice.addir.selectacbrand.SelectAcBrandActivity
import com.torbenix.module_device.ui.adddevice.savedevice.SaveDeviceActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.ProdInformation

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager

class SelectIrHostActivity : BaseViewModelActivity<SelectIrHostViewModel>() {

    val rvAdapter = SelectIrHostRVAdapter()
    /**
     * Both onward launches share this code, so onActivityResult handles either result the same
     * way.
     */
    val REQUEST_NEXT = 1000

    lateinit var seriesDevice: SeriesDevice

    override fun getLayoutId() = R.layout.activity_select_ir_host

    override fun preInitView() {
        seriesDevice = intent.getParcelableExtra<SeriesDevice>("ir_add")!!
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_ir_host_device).apply {
            layoutManager = NewLinearLayoutManager(this@SelectIrHostActivity)
            addItemDecoration(
                LinearItemDecoration(
                    this@SelectIrHostActivity,
                    DensityUtil.dp2pxF(1f),
                    ResourcesCompat.getColor(resources, R.color.grey4, null)
                )
            )
        }.run {
            adapter = rvAdapter
        }
    }

    override fun initData() {
        safeLaunch {
            // Series codes containing "SetTopBox" get their hosts from fetchBlIrHostDevices, and
            // every other code uses fetchIrHostDevices; a null code throws.
            var hostDevices = if (!seriesDevice.code!!.contains("SetTopBox")) {
                viewModel.fetchIrHostDevices()
            } else {
                viewModel.fetchBlIrHostDevices()
            }
            rvAdapter.apply {
                addAll(hostDevices)
            }

            rvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            if (IdsUtils.isFastClick()) {
                val host = rvAdapter.getItem(position)
                // productKey is the image file name before its first dot: for an imgUrl ending in
                // "/ac01.png", img[0] is "ac01".
                val img = seriesDevice.imgUrl!!.split("/").last().split(".")
                // The id is left empty and type starts at 4; the when below overrides type for the
                // four known codes and leaves 4 for any other code.
                val device = Device(
                    id = "",
                    name = seriesDevice.name!!,
                    imgUrl = seriesDevice.imgUrl!!,
                    type = 4,
                    gatewayId = host.gatewayId,
                    zigbeeMac = host.zigbeeMac,
                    deviceId = host.id,
                    prodInformation = ProdInformation(),
                    productKey = img[0]
                )
                when (seriesDevice.code) {
                    "infraredAc" -> device.type = 4
                    "infraredTv" -> device.type = 5
                    "infraredElectricFan" -> device.type = 6
                    "infraredSetTopBox" -> device.type = 8
                }

                // For hosts whose deviceType is "RM", nothing is launched.
                if (host.deviceType != "RM") {
                    // Air conditioners, and any unrecognised code left at type 4, go to brand
                    // selection under "ir_add"; TV, fan and set-top box devices go straight to
                    // saving under "device".
                    if (device.type == 4) {
                        val toAcBrand = Intent(this, SelectAcBrandActivity::class.java).apply {
                            putExtra("ir_add", device)
                        }
                        startActivityForResult(toAcBrand, REQUEST_NEXT)
                    } else {
                        val saveDevice = Intent(this, SaveDeviceActivity::class.java).apply {
                            putExtra("device", device)
                        }
                        startActivityForResult(saveDevice, REQUEST_NEXT)
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, including a cancel, keeps this screen open so another host can be
        // picked.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_NEXT) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
