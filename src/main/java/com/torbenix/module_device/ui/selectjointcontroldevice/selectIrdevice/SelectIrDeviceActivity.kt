/*
 * Lists the devices returned by the view model for the "zhudevice" device and lets the user tick
 * exactly one, then links "startdevice" to that choice. Each fetched device is wrapped in
 * CheckWrapped so its row can carry a check flag. A row click keeps the adapter's selected index,
 * each row's check flag and the view model's selectDevices list in step. The confirm card reads
 * that list and sends the relation request. On success the activity returns RESULT_OK and
 * finishes.
 */
package com.torbenix.module_device.ui.selectjointcontroldevice.selectIrdevice

import android.app.Activity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlDeviceViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.activity_select_ir_device.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

class SelectIrDeviceActivity : BaseViewModelActivity<SelectJointControlDeviceViewModel>() {

    var startDevice: Device? = null
    var device: Device? = null

    var rvAdapter = SelectIrDeviceRVAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_select_ir_device
    }

    override fun initView() {

        // Either extra may be absent: without "zhudevice" nothing is fetched, and without
        // "startdevice" the confirm card does nothing.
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
                // Each emitted list replaces all rows; the empty catch swallows errors, so a
                // failed fetch leaves the list as it was.
                viewModel.getfetchDeviceNewCenterAc(it)
                    .catch { }
                    .collect { list ->
                        rvAdapter.clear()
                        list.forEach { y ->
                            rvAdapter.add(CheckWrapped(y))
                        }
                        rvAdapter.notifyDataSetChanged()
                    }

            }

        }

    }

    override fun bindListener() {
        // Single selection: clear any previous choice before selecting the clicked item
        rvAdapter.setOnItemClickListener { _, pos ->
            if (rvAdapter.selected >= 0) {
                rvAdapter.items.forEach {
                    it.check = false
                    viewModel.selectDevices.remove(it.o)
                    rvAdapter.notifyDataSetChanged()
                }

            }
            // Tapping row 2 after row 0 unchecks row 0, drops its device, then checks row 2,
            // leaving only row 2's device in selectDevices.
            rvAdapter.selected = pos
            viewModel.selectDevices.add(rvAdapter.getItem(pos).o)
            rvAdapter.getItem(pos).check = true
            rvAdapter.notifyItemChanged(pos)

        }


        card_determine.setOnClickListener {

            startDevice?.let {
                // Reads only the first entry of selectDevices; the click handler keeps at most one
                // entry there, and with no row chosen the list is empty and nothing is sent.
                viewModel.selectDevices.firstOrNull()?.let { end -> addRelation(it, end) }
            }

        }
    }


    private fun addRelation(startDevice: Device,endDevice: Device) {

        // Both the catch and the collect close this dialog, so a failed request closes it without
        // any toast.
        CommonLoadingDialog.show(this)

        safeLaunch {
            viewModel.addRelation(
                startDevice,
                endDevice
            ).catch {
                CommonLoadingDialog.dismiss()
            }.collect {
                CommonLoadingDialog.dismiss()

                ToastUtils.showToast(it.msg)
                // On failure the screen stays open after the toast, so the user can pick again and
                // retry.
                if (it.success) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

}
