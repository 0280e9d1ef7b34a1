/*
 * Lets the user choose which child devices of a chosen device will receive a scene action. The
 * parent devices arrive as a JSON list in the "target" extra, and the first device's id drives two
 * view-model flows. Only the local flow fills the list, with each device wrapped in a
 * CheckWrapped. Tapping a row flips its check flag. The title bar's right text collects the
 * checked devices, posts them as a sticky EventBus event and sends them as JSON to
 * SelectFunctionActivity with function code 5. An OK result from that screen is passed back
 * unchanged to the caller, and this screen finishes.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.centerchildac

import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac.NewCenterChildAcSceneRVdapter
import android.app.Activity
import android.content.Intent

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_center_child_ac_scene.*
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

class CenterChildAcSceneActivity : BaseViewModelActivity<CenterChildAcSceneViewModel>() {

    /**
     * The check flags on this adapter's wrappers are the only record of which devices are
     * selected.
     */
    val rvChildAcAdapter = NewCenterChildAcSceneRVdapter()
    var selectedDevicesJson: String? = ""
    var selectedDevices: List<Device>? = null
    /**
     * This request code is matched in onActivityResult so that only results from
     * SelectFunctionActivity are forwarded.
     */
    val REQUEST_SELECT_FUNCTION = 2000


    override fun getLayoutId() = R.layout.activity_center_child_ac_scene

    override fun initView() {
        selectedDevicesJson = intent.getStringExtra("target")
        // initData reads element 0 of this list, so the "target" extra must hold at least one
        // device.
        selectedDevices =
            Gson().fromJson<List<Device>>(selectedDevicesJson, object : TypeToken<List<Device>>() {}.type)

        rv_recycle.layoutManager = LinearLayoutManager(this)
        rv_recycle.addItemDecoration(
            LinearItemDecoration(
                this,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        rv_recycle.adapter = rvChildAcAdapter
    }

    override fun initData() {
        safeLaunch {
            // Emissions from the remote fetch are ignored here, and the rows come only from the
            // local flow below.
            viewModel.fetchCenterChildAcs(selectedDevices!![0].id).collect{
            }
        }
        safeLaunch {
            viewModel.fetchLoaclCenterChildAc(selectedDevices!![0].id).collect{
                // Each emission replaces the whole list, so checks made on earlier rows are lost.
                // For example, a new emission of 3 devices leaves exactly 3 rows.
                rvChildAcAdapter.clear()
                it.forEach {
                    rvChildAcAdapter.add(CheckWrapped(it))
                }
                rvChildAcAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun bindListener() {
        rvChildAcAdapter.setOnItemClickListener { _, position ->
            val item: CheckWrapped<Device> = rvChildAcAdapter.getItem(position) as CheckWrapped<Device>
            // The flag is flipped in place on the shared wrapper, and notifyItemChanged redraws
            // only that row.
            item.isCheck = !(rvChildAcAdapter.getItem(position) as CheckWrapped<Device>).isCheck
            rvChildAcAdapter.notifyItemChanged(position)
        }

        tb_title.setOnRightTextClickListener {
            // 筛选选中的设备
            val waitConfigDevices = mutableListOf<Device>()
            // The selected devices keep the adapter's row order.
            for (item in rvChildAcAdapter.items) {
                if (item.isCheck) {
                    waitConfigDevices.add(item.o)
                }
            }

            // If nothing is checked, the user sees a toast and does not leave this screen.
            if (waitConfigDevices.isNullOrEmpty()) {
                ToastUtils.showToast("请选择执行设备！")
                return@setOnRightTextClickListener
            }

            // Navigation goes ahead only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val gson = Gson()
                val json = gson.toJson(waitConfigDevices)

                // The same selection is delivered twice: as a sticky event and as the JSON
                // "target" extra.
                EventBus.getDefault().postSticky(waitConfigDevices)
                val intent = Intent(this, SelectFunctionActivity::class.java).apply {
                    putExtra("function", 5)
                    putExtra("target", json)
                }
                startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or other result leaves this screen open so the user can change the
        // selection.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_FUNCTION) {
            // 将结果原样返回上一页
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }
}
