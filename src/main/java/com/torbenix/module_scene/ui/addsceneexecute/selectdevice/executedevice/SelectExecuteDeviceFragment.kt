/*
 * Lets the user pick scene execution targets of one DeviceType from a four-column grid filled by
 * the view model's fetchDeviceGateway. Each tap is routed by the fragment's type: gateways and
 * groups open a follow-up screen straight away, ZigBee devices are first checked against a
 * category locked by the first pick, and other types are simply toggled. Device selections live in
 * the view model's selectDevices list and selectCount, and every pick is capped by number together
 * with the view model's executeDevices. When a screen opened with REQUEST_SELECT_FUNCTION returns
 * RESULT_OK, its data becomes the host activity's result and the activity finishes.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectdevice.executedevice

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.torbenix.module_scene.R
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.NewLampControlActivity
import com.torbenix.module_scene.ui.addsceneexecute.newselectdevice.select.REQUEST_TWOCOLOR_TEMPER
import com.torbenix.module_scene.ui.addsceneexecute.selectdevice.SelectExecuteDeviceViewModel
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.SelectFunctionActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.centerchildac.CenterChildAcSceneActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.curtaindetails.CurtainDetailsActivity
import com.torbenix.module_scene.ui.addsceneexecute.selectfunction.newcenterchildac.NewCenterChildAcSceneActivity
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.TwoColorTemperatureActivity
import com.torbenix.module_scene.ui.scene.executedevice.Proper
import com.torbenix.module_scene.ui.scene.executedevice.ProperGroup
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.Gateway
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_select_execute_device.*
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.rv.itemdecoration.GridItemDecoration
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/** Request code of the function screens opened for a picked device (same value as the child-AC screens' own). */
val REQUEST_SELECT_FUNCTION = 2000

/**
 * 一个执行设备Fragment
 */
class SelectExecuteDeviceFragment(val type: DeviceType) :
    BaseViewModelFragment<SelectExecuteDeviceViewModel>() {
    companion object {
        /**
         * Builds the fragment for one DeviceType, passed through the constructor, which also fixes
         * the adapter's type.
         */
        fun newInstance(type: DeviceType) =
            SelectExecuteDeviceFragment(
                type
            )
    }

    /**
     * Upper bound on execution targets: a new pick is refused once the executeDevices count plus
     * the selectDevices size reaches this value, e.g. 28 existing plus 2 selected is 30 and is
     * rejected.
     */
    var number = 30
    /**
     * Category code locked by the first ZigBee pick: "1" and "2" admit only od 0FAA0D02 and
     * 0FAA0E02 devices respectively, "5" marks the single-pick kinds, and "4" admits several
     * ordinary devices but none of the codes in the rejection list further down.
     */
    var boolean = "1"

    /**
     * True while a category is locked in boolean; a toggle that brings selectCount below 1 flips
     * it back to false, so the next tap chooses a new category.
     */
    var first = false

    /**
     * Created from the constructor's type so it exists before initView; its items carry a device,
     * gateway or group plus the isCheck flag flipped by the click handler.
     */
    val rvAdapter = DeviceGatewayRVAdapter(type)

    override fun initView() {
        // Four cells per row, with 12F spacing drawn in a transparent colour.
        rv_device.layoutManager = GridLayoutManager(context, 4)
        rv_device.addItemDecoration(
            GridItemDecoration(context!!, 12F, color = ContextCompat.getColor(context!!,android.R.color.transparent))
        )
        rv_device.adapter = rvAdapter
        // Item animations are off, so the notifyItemChanged after each toggle redraws the cell
        // without the default change animation.
        rv_device.itemAnimator = null
    }

    override fun getLayoutId() = R.layout.fragment_select_execute_device

    override fun initData() {
        // Runs the suspend fetch inside safeLaunch; the adapter is cleared before the results are
        // added, so a repeated call replaces the list instead of appending to it.
        safeLaunch {
            val fetchDevicesGateways = viewModel.fetchDeviceGateway(type)
            Log.d("initData: ",fetchDevicesGateways.toString())
            rvAdapter.clear()
            rvAdapter.addAll(fetchDevicesGateways)
            rvAdapter.notifyDataSetChanged()
        }
    }

    override fun bindListener() {
        // Positions index the adapter's list, and each branch reads the item field matching the
        // fragment's type, which the not-null assertions require to be set.
        rvAdapter.setOnItemClickListener { _, position ->
            if (type == DeviceType.GATEWAY) {
                executeGateway(rvAdapter.getItem(position).gateway!!)
            } else if (type == DeviceType.ZIGBEE) {
                val executeInterval: Int = when {
                    (rvAdapter.getItem(position).device!!.od == "0FAA8103" || rvAdapter.getItem(position).device!!.od == "0FAA8102"
                            || rvAdapter.getItem(position).device!!.od == "0FAA8104"
                            || rvAdapter.getItem(position).device!!.od == "0FAA8105"
                            || rvAdapter.getItem(position).device!!.od == "0FAA8A08"
                            || rvAdapter.getItem(position).device!!.od == "0FBE0102"
                            || rvAdapter.getItem(position).device!!.od == "0FBE0402"
                            || rvAdapter.getItem(position).device!!.od == "0FBE0502"
                            || rvAdapter.getItem(position).device!!.od == "0FBE0702"
                            || rvAdapter.getItem(position).device!!.od == "0FBEA002"
                            || rvAdapter.getItem(position).device!!.od == "0FB40102") -> {
                        (8 * 1000 * 60) * 60 + (10 * 1000 * 60)
                    }
                    else -> {
                        2 * 1000 * 60 * 60 + 10 * 1000 * 60
                    }
                }
                //是否支持自动上报
                val autoReport = rvAdapter.getItem(position).device!!.lwbz == 1
                if (!autoReport) {
                    //当前时间和最后一次上报时间的间距
                    val intervalTime =
                        rvAdapter.getItem(position).device!!.nowTime - rvAdapter.getItem(position).device!!.switchTime
                    val timeout = intervalTime > executeInterval
                }

                // Only the first tap after an unlock decides the category; later taps are checked
                // against it.
                if (!first){
                    //选中的第一个设备类型
                    boolean = when {
                        rvAdapter.getItem(position).device!!.od == "0FAA0D02"  -> {//窗帘
                            "1" //只能选择窗帘
                        }
                        rvAdapter.getItem(position).device!!.od == "0FAA0E02"  -> {//阳台晾衣架
                            "2" //只能选择阳台晾衣架
                        }
                        // Any of these codes, the 0FAC odIndex or device type 4 or 7 locks
                        // category "5"; every other device locks "4".
                        rvAdapter.getItem(position).device!!.od == "0FE60207" || rvAdapter.getItem(position).device!!.od == "0FE60203" || rvAdapter.getItem(position).device!!.od == "0FAA0B02" || rvAdapter.getItem(position).device!!.odIndex == "0FAC" || rvAdapter.getItem(position).device!!.type==4||rvAdapter.getItem(position).device!!.type==7-> {//中央空调、安防
                            "5" //只能选择中央空调、安防
                        }
                        else -> {
                            "4" //不能选择窗帘，阳台晾衣架
                        }
                    }
                    first = !first
                }

                // This and the following branches share one sequence: executeDevice may refuse the
                // tap, otherwise isCheck is flipped, selectCount moves by one in the same
                // direction, and a count below 1 unlocks the category. Example: locked on "1",
                // selecting then deselecting a 0FAA0D02 device takes the count 0, 1, 0 and sets
                // first back to false.
                if (boolean == "1" && rvAdapter.getItem(position).device!!.od == "0FAA0D02") {//只能选择窗帘
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    // A count not set yet is treated as 0.
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }

                if (boolean == "2" && rvAdapter.getItem(position).device!!.od == "0FAA0E02") {//只能选择阳台晾衣架
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
                // Category "5" admits only 0FE60207 here; the next three branches accept their
                // kinds whatever category is locked, leaving the one-at-a-time rule to
                // executeDevice.
                if (boolean == "5" && rvAdapter.getItem(position).device!!.od == "0FE60207") {//只能选择中央空调
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
                if (rvAdapter.getItem(position).device!!.od == "0FE60203") {//只能选择室内空调
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
                if (rvAdapter.getItem(position).device!!.od == "0FAA0B02"|| rvAdapter.getItem(position).device!!.odIndex == "0FAC") {//新风模块符合只能选择一个
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }
                if (rvAdapter.getItem(position).device!!.type==4||rvAdapter.getItem(position).device!!.type==7) {//安防符合只能选择一个
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }

                // Category "4" takes several devices but turns away the single-kind codes with a
                // toast before any state changes.
                if (boolean =="4"){//选择多个
                    if (rvAdapter.getItem(position).device!!.od == "0FAA0D02" || rvAdapter.getItem(position).device!!.od == "0FAA0E02"
                        //室内空调
                        ||rvAdapter.getItem(position).device!!.od == "0FE60203"
                        //新风模块
                        ||rvAdapter.getItem(position).device!!.od == "0FAA0B02"
                        ||rvAdapter.getItem(position).device!!.odIndex == "0FAC"
                        //安防
                        ||rvAdapter.getItem(position).device!!.type==4||rvAdapter.getItem(position).device!!.type==7) {//不能选择窗帘，阳台晾衣架,室内空调，安防
                        ToastUtils.showToast("当前设备类型不能与其他设备一起选择")
                        return@setOnItemClickListener
                    }
                    if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                        return@setOnItemClickListener
                    }
                    rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                    var selectCount = viewModel.selectCount.value?:0
                    selectCount += if (rvAdapter.getItem(position).isCheck) 1 else -1
                    if (selectCount<1){
                        first =  !first
                    }
                    viewModel.selectCount.value = selectCount

                    rvAdapter.notifyItemChanged(position)
                    return@setOnItemClickListener
                }

                // Reached when the tapped device fits no branch, for instance an ordinary device
                // while the lock is "1" or "2".
                ToastUtils.showToast("当前设备类型不能与其他设备一起选择")
            } else if (type == DeviceType.GROUP) {
                // Groups are not toggled; the tap goes straight to executeGroup.
                executeGroup(rvAdapter.getItem(position).group!!)
            } else {
                // Other device types skip the category lock and selectCount and only toggle list
                // membership and isCheck.
                if (!executeDevice(rvAdapter.getItem(position).device!!,position)){
                    return@setOnItemClickListener
                }
                rvAdapter.getItem(position).isCheck = !rvAdapter.getItem(position).isCheck
                rvAdapter.notifyItemChanged(position)
            }
        }
    }

    /**
     * Returns false when the tap must be ignored and true when the caller should flip isCheck,
     * keeping selectDevices in step with the checked items. For the single-pick kinds it also
     * opens the settings screen as soon as the device is added.
     */
    private fun executeDevice(device: Device,position: Int):Boolean {
        if (device.od == "0FE60207" || device.od == "0FAD0207" || device.od == "0FE60203" || device.od == "0FAA0B02"|| device.odIndex == "0FAC" || device.type == 4 || device.type == 7) {//中央空调、室内空调、新风模块、安防只能选择一个
            // A checked item means this tap is a deselect: the device is dropped from the list and
            // no screen opens.
            if (rvAdapter.getItem(position).isCheck) {
                if (viewModel.selectDevices.contains(device))
                    viewModel.selectDevices.remove(device)
            } else {
                // A single-pick device needs an empty selection, so it can only be chosen alone;
                // the cap is checked after that.
                if (viewModel.selectDevices.size > 0) {
                    ToastUtils.showToast("该设备无法多选，请取消之前的选择后重试")
                    return false
                } else if ((viewModel.executeDevices?.size ?: 0) + viewModel.selectDevices.size >= number) {
                    ToastUtils.showToast("执行设备最大数量不能超过" + number + "个")
                    return false
                }
                viewModel.selectDevices.add(device)

                // The list was empty before the add above, so the JSON sent as "target" holds just
                // this device.
                val allDevices = Gson().toJson(viewModel.selectDevices)

                // 0FE60207 and 0FAD0207 each have their own screen, and the remaining single-pick
                // kinds use SelectFunctionActivity with function 5. All three use
                // REQUEST_SELECT_FUNCTION, so an OK result closes the host activity in
                // onActivityResult.
                if (device.od == "0FE60207") {//中央空调跳转
                    val intent = Intent(context, CenterChildAcSceneActivity::class.java)
                    intent.putExtra("target", allDevices)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                }else if (device.od == "0FAD0207"){//美的中央空调
                    val intent = Intent(context, NewCenterChildAcSceneActivity::class.java)
                    intent.putExtra("target", allDevices)
                    startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
                }else {
                    val intent = Intent(context, SelectFunctionActivity::class.java)
                    intent.putExtra("function", 5)
                    intent.putExtra("target", allDevices)

                        startActivityForResult(
                            intent,
                            REQUEST_SELECT_FUNCTION
                        )
                    }
            }
        } else {
            // Ordinary devices toggle list membership; the cap applies only when adding, so
            // removal always succeeds.
            if (viewModel.selectDevices.contains(device)) {
                viewModel.selectDevices.remove(device)
            } else if ((viewModel.executeDevices?.size ?: 0) + viewModel.selectDevices.size >= number) {
                ToastUtils.showToast("执行设备最大数量不能超过" + number + "个")
                return false
            } else {
                viewModel.selectDevices.add(device)
            }
        }

        return true
    }

    /**
     * A gateway is never added to selectDevices: it is refused while any device is selected or the
     * cap is reached, otherwise it is sent as "target" with function 2 to SelectFunctionActivity.
     */
    private fun executeGateway(gateway: Gateway) {
        if (viewModel.selectDevices.size > 0) {
            ToastUtils.showToast(R.string.scene_select_execute_device_no_more_than_one)
            return
        }
        if ((viewModel.executeDevices?.size ?: 0) >= number) {
            ToastUtils.showToast("执行设备最大数量不能超过" + number + "个")
            return
        }
        val intent = Intent(context, SelectFunctionActivity::class.java)
        intent.putExtra("target", gateway)
        intent.putExtra("function", 2)
        startActivityForResult(intent, REQUEST_SELECT_FUNCTION)
    }

    /**
     * Same guards as executeGateway, with a group-specific message. The group's type string picks
     * the screen; a type other than light, curtain or rgbw does nothing.
     */
    private fun executeGroup(group: Group) {
        if (viewModel.selectDevices.size > 0) {
            ToastUtils.showToast("群组无法与设备同时选择，请取消之前的选择后重试")
            return
        }
        if ((viewModel.executeDevices?.size ?: 0) >= number) {
            ToastUtils.showToast("执行设备最大数量不能超过" + number + "个")
            return
        }
        when {
            group.type == "light" -> {
                // A sticky event stays in EventBus for subscribers that register after it is
                // posted, which is why it goes out before the next screen starts.
                EventBus.getDefault()
                    .postSticky(ProperGroup(group, 4, true, 0, null, null))
                val intent = Intent(context, TwoColorTemperatureActivity::class.java)
                intent.putExtra("target2", group)
                startActivityForResult(intent, REQUEST_TWOCOLOR_TEMPER)
            }
            group.type == "curtain" -> {
                EventBus.getDefault()
                    .postSticky(Proper(4, true, 0, null, null))
                val intent = Intent(context, CurtainDetailsActivity::class.java)
                intent.putExtra("target2", group)
                intent.putExtra("identification", 4)
                // This screen uses request code 10 and the two lamp screens use
                // REQUEST_TWOCOLOR_TEMPER; this fragment's onActivityResult acts on neither.
                startActivityForResult(intent, 10)
            }
            group.type == "rgbw" -> {
                EventBus.getDefault()
                    .postSticky(ProperGroup(group, 4, true, 0, null, null))
                val intent = Intent(context, NewLampControlActivity::class.java)
                intent.putExtra("target2", group)
                startActivityForResult(intent, REQUEST_TWOCOLOR_TEMPER)
            }
        }
    }

    /**
     * Only an OK result for REQUEST_SELECT_FUNCTION is acted on here: its data is handed to the
     * host activity as that activity's own result and the activity finishes, closing the picker.
     * Other codes and cancelled results leave the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_FUNCTION) {
                activity?.setResult(Activity.RESULT_OK, data)
                activity?.finish()
            }
        }
    }
}
