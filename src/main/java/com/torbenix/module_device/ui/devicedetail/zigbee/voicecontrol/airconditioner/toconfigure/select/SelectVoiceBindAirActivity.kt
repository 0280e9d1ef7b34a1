/*
 * Lets the user pick one device from a list and link it to a start device under a main device.
 * initView reads both devices from the intent and sets up the list. initData fills the list with
 * candidates for the main device. The item listener keeps viewModel.selectDevices in step with the
 * checked row. The confirm button sends the first selected device to addRelation, which closes the
 * screen with RESULT_OK after a successful result.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.select

import android.app.Activity

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.selectjointcontroldevice.selectIrdevice.SelectIrDeviceRVAdapter
import com.torbenix.service_device.db.entity.Device

import kotlinx.android.synthetic.main.activity_select_voice_bind_air.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class SelectVoiceBindAirActivity : BaseViewModelActivity<SelectVoiceJointControlBindViewModel>() {

    /**
     * Read from the "zhudevice" extra; used to load the candidates and passed as the third device
     * to addRelation.
     */
    var device: Device? = null
    /**
     * Read from the "startdevice" extra; when it is null the confirm button does nothing after the
     * empty check.
     */
    var startDevice: Device? = null

    var rvAdapter = SelectIrDeviceRVAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_select_voice_bind_air
    }

    override fun bindListener() {
        // Once a row has been selected, each click unchecks every item and removes it from
        // selectDevices before adding the clicked one. This keeps one device selected, so
        // selectDevices[0] is the current pick.
        rvAdapter.setOnItemClickListener { _, position ->
            if (rvAdapter.selected >= 0) {
                for (item in rvAdapter.items) {
                    item.isCheck = false
                    viewModel.selectDevices.remove(item.o)
                    rvAdapter.notifyDataSetChanged()
                }
            }
            rvAdapter.selected = position

            viewModel.selectDevices.add(rvAdapter.getItem(position).o)
            rvAdapter.getItem(position).isCheck = true
            rvAdapter.notifyItemChanged(position)
        }

        card_determine.setOnClickListener {
            if (viewModel.selectDevices.isEmpty()) {
                ToastUtils.showToast("请选择执行设备")
                return@setOnClickListener
            }
            // Only the first entry of selectDevices is sent.
            startDevice?.let { addRelation(it, viewModel.selectDevices[0], device!!) }
        }
    }

    override fun initView() {
        // These keys must match the ones the launching screen puts into the intent.
        startDevice = intent.getParcelableExtra("startdevice")
        device = intent.getParcelableExtra("zhudevice")

        rv_recycle.layoutManager = LinearLayoutManager(this)
        rv_recycle.addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        rv_recycle.adapter = rvAdapter
    }

    override fun initData() {

        safeLaunch {
            device?.let {
                // A failed load leaves the list unchanged.
                viewModel.getfetchDeviceNewCenterAc(it).catch {
                    // loading errors are ignored
                }.collect {
                    // Each emission replaces the whole list, wrapping every device in CheckWrapped
                    // so each row carries its own check flag.
                    rvAdapter.clear()
                    for (item in it) {
                        rvAdapter.add(CheckWrapped(item))
                    }
                    rvAdapter.notifyDataSetChanged()
                }
            }
        }

    }

    private fun addRelation(
        startDevice: Device,
        endDevice: Device,
        zhuDevice: Device
    ) {
        // The dialog is dismissed on error, on an unsuccessful result, or one second after a
        // successful one.
        CommonLoadingDialog.show(this)
        safeLaunch {
            viewModel.addVoiceOrInfraredRelation(startDevice, endDevice, zhuDevice)
                .catch {
                    CommonLoadingDialog.dismiss()
                }.collect {
                    // The returned message is shown whether or not the request succeeded.
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        object: Thread() {
                            override fun run() {
                                super.run()
                                // On success the dialog stays up for one second before the screen
                                // closes with RESULT_OK.
                                sleep(1000)
                                CommonLoadingDialog.dismiss()
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        }.start()
                    }else{
                        CommonLoadingDialog.dismiss()
                    }
                }
        }
    }
}
