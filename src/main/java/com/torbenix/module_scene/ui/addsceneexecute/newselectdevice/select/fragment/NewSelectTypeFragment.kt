/*
 * Lists devices for one room in a four-column grid and lets the user pick which ones a scene will
 * run, with the kind of the first pick fixing which other devices may join it. The device list
 * comes from the constructor entity in initData or from a posted SelectDeviceRoomEntity in
 * onEvent, and both filter by roomId into rvAdapter. A tap goes through bindListener's mode check,
 * then executeDevice, which keeps viewModel.selectDevices within the limit and may open a
 * function-picking activity. viewModel.selectCount follows the check flags, and an OK result from
 * that activity ends the host activity with its data.
 */
package com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.fragment

import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.NewSelectTypeAdapter
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.select.baseSelectDevice
import android.app.Activity
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.NewSelectExecuteTypeViewModel
import com.torbenix.module_scene.ui.addsceneexecute.selectdevice.executedevice.REQUEST_SELECT_FUNCTION
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.centerchildac.CenterChildAcSceneActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac.NewCenterChildAcSceneActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import com.google.gson.Gson
import kotlinx.android.synthetic.main.new_select_type_fragment.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.util.ToastUtils

/**
 * The entity passed in is handed to baseSelectDevice and read back as mdeviceList in initData.
 */
class NewSelectTypeFragment(deviceLists: SelectDeviceRoomEntity) :
    baseSelectDevice<NewSelectExecuteTypeViewModel>(deviceLists) {

    /**
     * Becomes true once the first tap has set the mode in boolean, and goes back to false when the
     * selection count drops below 1.
     */
    var first = false

    companion object {
        fun newInstance(deviceList: SelectDeviceRoomEntity): NewSelectTypeFragment {
            return NewSelectTypeFragment(deviceList)
        }
    }

    val rvAdapter = NewSelectTypeAdapter()

    /**
     * Limit on the combined size of viewModel.executeDevices and viewModel.selectDevices; a new
     * pick is refused once that sum reaches this value.
     */
    var Number = 30

    /**
     * bindListener sets this to "1", "2", "4", "5" or "6" from the first tapped device.
     */
    var boolean = "1" //当前选择模式默认是指令模式


    override fun getLayoutId(): Int {
        return R.layout.new_select_type_fragment
    }

    override fun initView() {
        // Registration is needed for onEvent to receive posts and is undone in onDestroy.
        EventBus.getDefault().register(this)
        rv_select_device.layoutManager = GridLayoutManager(context, 4)
        rv_select_device.addItemDecoration(
            GridItemDecoration(
                context!!, 12F, 12F,
                ContextCompat.getColor(context!!, android.R.color.transparent)
            )
        )
        rv_select_device.adapter = rvAdapter
        rv_select_device.itemAnimator = null//避免刷新时闪烁
    }

    /**
     * Filters mdeviceList.devices by room: "all" shows every device, a null or empty roomId shows
     * only devices with no room, and any other roomId shows devices with that exact roomId. For
     * example, roomId "r1" with devices in "r1", "r2" and no room shows only the "r1" device.
     */
    override fun initData() {
        // Clearing first keeps repeated calls from stacking duplicates in the adapter.
        rvAdapter.clear()
        if (mdeviceList.roomId == "all") {
            // With roomId "all", a null device list throws here, while the other two branches skip
            // a null list.
            rvAdapter.addAll(mdeviceList.devices!!)
            rvAdapter.notifyDataSetChanged()
        } else if (mdeviceList.roomId.isNullOrEmpty()) {
            mdeviceList.devices?.let {
                for (device in it) {
                    if (device.o.roomId.isNullOrEmpty()) {
                        rvAdapter.add(device)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }
        } else {
            mdeviceList.devices?.let {
                for (device in it) {
                    if (device.o.roomId == mdeviceList.roomId) {
                        rvAdapter.add(device)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * Applies the same room filter as initData to a posted entity and replaces the grid contents.
     * With no threadMode given, EventBus delivers it on the thread that posted it. mdeviceList is
     * not changed.
     */
    @Subscribe
    fun onEvent(dREObj: SelectDeviceRoomEntity) {
        rvAdapter.clear()
        if (dREObj.roomId == "all") {
            rvAdapter.addAll(dREObj.devices!!)
            rvAdapter.notifyDataSetChanged()
        } else if (dREObj.roomId.isNullOrEmpty()) {
            dREObj.devices?.let {
                for (device in it) {
                    if (device.o.roomId.isNullOrEmpty()) {
                        rvAdapter.add(device)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }
        } else {
            dREObj.devices?.let {
                for (device in it) {
                    if (device.o.roomId == dREObj.roomId) {
                        rvAdapter.add(device)
                        rvAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * On each tap, the first tap sets the mode. The tapped device then toggles only if it fits
     * that mode and executeDevice accepts it. Otherwise a toast says it cannot be chosen with the
     * others.
     */
    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, i ->
            //执行时间限制
            val timeOdList = listOf(
                "0FAA8102",
                "0FAA8103",
                "0FAA8104",
                "0FAA8105",
                "0FAA8A08",
                "0FB40102",
                "0FBE0102",
                "0FBE0402",
                "0FBE0502",
                "0FBE0702",
                "0FBEA002"
            )

            // Devices whose od is in timeOdList get 490 * 60 * 1000 = 29,400,000, and all others
            // get 130 * 60 * 1000 = 7,800,000.
            val time: Int = if (
                rvAdapter.getItem(i).o.od in timeOdList
            ) 490 * 60 * 1000
            else 130 * 60 * 1000

            //检查结果当前未使用
            if (rvAdapter.getItem(i).o.lwbz == 1 || (rvAdapter.getItem(i).o.nowTime - rvAdapter.getItem(i).o.switchTime) < time.toLong()) {
            }


            // 首次选择时确定选择模式
            if (first == false) {
                // The first device decides the mode. For example, a first tap on od "0FAA0E02"
                // sets "2", and after that only devices with that od reach the "2" branch while
                // every other tap hits the toast.
                if (rvAdapter.getItem(i).o.od == "0FAA0D02" ||
                    rvAdapter.getItem(i).o.od == "0FAA0D03"
                ) {
                    boolean = "1"
                } else if (rvAdapter.getItem(i).o.od == "0FAA0E02") {
                    boolean = "2"
                } else if (rvAdapter.getItem(i).o.od == "0FE60207"
                    || rvAdapter.getItem(i).o.od == "0FAD0207"
                    || rvAdapter.getItem(i).o.od == "0FE60203"
                    || rvAdapter.getItem(i).o.odIndex == "0FAC"
                    || rvAdapter.getItem(i).o.type == 4 || rvAdapter.getItem(i).o.type == 7
                ) {
                    // These are the same conditions executeDevice uses for devices that may only
                    // be selected alone.
                    boolean = "6"
                } else if (rvAdapter.getItem(i).o.od == "0FAA0B02" || rvAdapter.getItem(i).o.od == "0FAA0B03") {
                    boolean = "5"
                } else {
                    // Any device not matched above sets mode "4", which admits every od except the
                    // five used by modes "1", "2" and "5".
                    boolean = "4"
                }
                first = true
            }



            //选择的是指令模式
            if (boolean == "1" && (rvAdapter.getItem(i).o.od == "0FAA0D02" ||
                        rvAdapter.getItem(i).o.od == "0FAA0D03")
            ) {
                // A false return means executeDevice refused the change, so the check flag and the
                // count stay as they were.
                if (executeDevice(rvAdapter.getItem(i).o, i)) {
                    rvAdapter.getItem(i).isCheck = !rvAdapter.getItem(i).isCheck
                    // A null count is read as 0. If one device is checked and then unchecked, the
                    // count goes from 1 to 0, first resets, and the next tap chooses the mode
                    // again.
                    var newSelectCount = viewModel.selectCount.value ?: 0
                    if (rvAdapter.getItem(i).isCheck)
                        newSelectCount++
                    else
                        newSelectCount--
                    if (newSelectCount < 1) {
                        first = false
                    }
                    viewModel.selectCount.value = newSelectCount//通知执行设备模块更新ui显示
                    rvAdapter.notifyItemChanged(i)
                }

            } else if (boolean == "2" && rvAdapter.getItem(i).o.od == "0FAA0E02") {
                if (executeDevice(rvAdapter.getItem(i).o, i)) {
                    rvAdapter.getItem(i).isCheck = !rvAdapter.getItem(i).isCheck
                    var newSelectCount = viewModel.selectCount.value ?: 0
                    if (rvAdapter.getItem(i).isCheck)
                        newSelectCount++
                    else
                        newSelectCount--
                    if (newSelectCount < 1) {
                        first = false
                    }
                    viewModel.selectCount.value = newSelectCount//通知执行设备模块更新ui显示
                    rvAdapter.notifyItemChanged(i)
                }

                //选择的是无法多选的设备
            } else if (boolean == "6"
                && (rvAdapter.getItem(i).o.od == "0FE60207" || rvAdapter.getItem(i).o.od == "0FAD0207"
                        || rvAdapter.getItem(i).o.od == "0FE60203"
                        || rvAdapter.getItem(i).o.odIndex == "0FAC" || rvAdapter.getItem(i).o.type == 4
                        || rvAdapter.getItem(i).o.type == 7)
            ) {
                // In this mode executeDevice allows only one checked device and opens a
                // function-selection screen for it.
                if (executeDevice(rvAdapter.getItem(i).o, i)) {
                    rvAdapter.getItem(i).isCheck = !rvAdapter.getItem(i).isCheck
                    var newSelectCount = viewModel.selectCount.value ?: 0
                    if (rvAdapter.getItem(i).isCheck)
                        newSelectCount++
                    else
                        newSelectCount--
                    if (newSelectCount < 1) {
                        first = false
                    }
                    viewModel.selectCount.value = newSelectCount//通知执行设备模块更新ui显示
                    rvAdapter.notifyItemChanged(i)
                }

            } else if (boolean == "5" && (rvAdapter.getItem(i).o.od == "0FAA0B02" || rvAdapter.getItem(i).o.od == "0FAA0B03")) {
                if (executeDevice(rvAdapter.getItem(i).o, i)) {
                    rvAdapter.getItem(i).isCheck = !rvAdapter.getItem(i).isCheck
                    var newSelectCount = viewModel.selectCount.value ?: 0
                    if (rvAdapter.getItem(i).isCheck)
                        newSelectCount++
                    else
                        newSelectCount--
                    if (newSelectCount < 1) {
                        first = false
                    }
                    viewModel.selectCount.value = newSelectCount//通知执行设备模块更新ui显示
                    rvAdapter.notifyItemChanged(i)
                }
            }

            else if (boolean == "4" && rvAdapter.getItem(i).o.od != "0FAA0D02" && rvAdapter.getItem(i).o.od != "0FAA0E02"
                && rvAdapter.getItem(i).o.od != "0FAA0B03" && rvAdapter.getItem(i).o.od != "0FAA0B02"
                && rvAdapter.getItem(i).o.od != "0FAA0D03"
            ) {
                // Devices from the mode "6" group are not excluded here, so in mode "4" they pass
                // this branch and executeDevice then applies its single-device rule to them.
                if (executeDevice(rvAdapter.getItem(i).o, i)) {
                    rvAdapter.getItem(i).isCheck = !rvAdapter.getItem(i).isCheck
                    var newSelectCount = viewModel.selectCount.value ?: 0
                    if (rvAdapter.getItem(i).isCheck)
                        newSelectCount++
                    else
                        newSelectCount--
                    if (newSelectCount < 1) {
                        first = false
                    }
                    viewModel.selectCount.value = newSelectCount//通知执行设备模块更新ui显示
                    rvAdapter.notifyItemChanged(i)
                }
            } else {
                // Reached when the tapped device does not belong to the mode chosen by the first
                // pick.
                ToastUtils.showToast("当前设备类型不能与其他设备一起选择")
            }
        }

    }

    //选取函数
    private fun executeDevice(device: Device, index: Int): Boolean {
        // Decides whether a tap may change the selection and updates viewModel.selectDevices to
        // match. It returns true when the caller should flip the check flag.
        if (device.od == "0FE60207" || device.od == "0FE60203" || device.od == "0FAD0207" || device.odIndex == "0FAC" || device.type == 4 || device.type == 7) {
            // Not checked yet means this tap is trying to select the device.
            if (!rvAdapter.getItem(index).isCheck) {
                // Any device already pending blocks this one, since devices in this group must be
                // selected alone.
                if (viewModel.selectDevices.size > 0) {
                    ToastUtils.showToast("该设备无法多选，请取消之前的选择后重试")
                    return false
                }
                // With Number at 30, 29 existing execute devices and none pending gives 29, which
                // passes. A total of 30 is refused.
                val select = viewModel.executeDevices?.size ?: 0
                if (select + viewModel.selectDevices.size >= Number) {
                    ToastUtils.showToast("执行设备最大数量不能超过${Number}个")
                    return false
                }
                // The device is added before serializing, so the "target" JSON holds the whole
                // pending list, which here is this one device.
                viewModel.selectDevices.add(device)
                val list = viewModel.selectDevices
                val listJsonString = Gson().toJson(list)
                // The od picks the screen to open: "0FE60207" and "0FAD0207" each have their own
                // activity, and every other device in the group goes to SelectFunctionActivity
                // with function 5.
                if (device.od == "0FE60207") {
                    val intent =
                        Intent(context, CenterChildAcSceneActivity::class.java)
                    intent.putExtra("target", listJsonString)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                } else if (device.od == "0FAD0207") {
                    val intent =
                        Intent(context, NewCenterChildAcSceneActivity::class.java)
                    intent.putExtra("target", listJsonString)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                } else {
                    val intent = Intent(context, SelectFunctionActivity::class.java)
                    intent.putExtra("function", 5)
                    intent.putExtra("target", listJsonString)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                }
            } else {
                // Unchecking removes the device from the pending list.
                if (viewModel.selectDevices.contains(device)) {
                    viewModel.selectDevices.remove(device)
                }
            }
        } else {
            // Other devices toggle by list membership, which depends on how Device implements
            // equals. Only adding is checked against Number.
            if (viewModel.selectDevices.contains(device)) {
                viewModel.selectDevices.remove(device)
            } else {
                val select = viewModel.executeDevices?.size ?: 0
                if (select + viewModel.selectDevices.size >= Number) {
                    ToastUtils.showToast("执行设备最大数量不能超过${Number}个")
                    return false
                }
                viewModel.selectDevices.add(device)
            }
        }
        return true
    }


    /**
     * Only an OK result for REQUEST_SELECT_FUNCTION matters here. Its data is passed on as the
     * host activity's result, and the host activity is then finished.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_FUNCTION) {
            activity?.setResult(Activity.RESULT_OK, data)
            activity?.finish()
        }
    }

    /**
     * Unregistering matches the registration in initView, so events are no longer delivered to
     * this fragment after it is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        rvAdapter.clear()
        EventBus.getDefault().unregister(this)
    }


}
