/*
 * Lets the user pick child devices of the first device passed in through the "target" extra.
 * initView parses that JSON list and sets up the list view. initData asks the view model for the
 * children and shows them as checkable rows. The confirm card passes the checked devices on to
 * SelectFunctionActivity, and onActivityResult sends its OK result back to this screen's caller.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac

import android.content.Intent

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.service_device.db.entity.Device
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import kotlinx.android.synthetic.main.activity_new_center_child_ac_scene.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils

class NewCenterChildAcSceneActivity :
    BaseViewModelActivity<NewCenterChildAcSceneViewModel>() {
    /**
     * Filled in initView; initData reads only element 0, so the extra must hold a non-empty list
     * or initData throws.
     */
    var selectedDevices: List<Device>? = null
    private val rvChildAcAdapter = NewCenterChildAcSceneRVdapter()

    var selectedDevicesJson: String? = ""
    /**
     * Request code checked in onActivityResult so that only the result of the function-selection
     * screen is relayed.
     */
    val REQUEST_SELECT_FUNCTION = 2000
    override fun getLayoutId() = R.layout.activity_new_center_child_ac_scene

    override fun initView() {
        selectedDevicesJson = intent.getStringExtra("target")
        val listType: Type = object : TypeToken<List<Device>>() {}.type
        // The TypeToken keeps the generic List<Device> type for Gson; a missing extra leaves this
        // null.
        selectedDevices = Gson().fromJson(selectedDevicesJson, listType)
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
            viewModel.getfetchDeviceNewCenterAc(selectedDevices!![0])
                .catch {
                }.collect {
                    // Clearing first makes each emission replace the rows instead of appending;
                    // errors hit the empty catch and leave the current rows as they are.
                    rvChildAcAdapter.clear()
                    it.forEach { device ->
                        rvChildAcAdapter.add(CheckWrapped(device))
                    }
                    rvChildAcAdapter.notifyDataSetChanged()
                }
        }
    }

    override fun bindListener() {
        rvChildAcAdapter.setOnItemClickListener { _, position ->
            tv_determine.text = "确定(${0})"
            rvChildAcAdapter.getItem(position).isCheck = !rvChildAcAdapter.getItem(position).isCheck
            var count = 0
            rvChildAcAdapter.items.forEach {
                if (it.isCheck) {
                    count++
                    tv_determine.text = "确定($count)"
                }
            }
            // Only the tapped row's check state changed, so only that row is redrawn.
            rvChildAcAdapter.notifyItemChanged(position)
        }
        card_determine.setOnClickListener {
            var selectedChildAcList = ArrayList<Device>()
            rvChildAcAdapter.items.forEach {
                if (it.isCheck) {
                    selectedChildAcList.add(it.o)
                }
            }
            // Nothing checked: show a toast and stay on this screen.
            if (selectedChildAcList.isEmpty()) {
                ToastUtils.showToast("请选择执行设备！")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                val selectedChildAcListJson = Gson().toJson(selectedChildAcList)
                // The checked list goes out twice, as a sticky EventBus event and as JSON in the
                // "target" extra.
                EventBus.getDefault().postSticky(selectedChildAcList)
                val intent = Intent(this, SelectFunctionActivity::class.java).apply {
                    putExtra("function", 5)
                    putExtra("target", selectedChildAcListJson)
                }
                startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result for this request is passed on, with its data unchanged, and the screen
        // closes; any other result keeps the user here to pick again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_FUNCTION) {
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
