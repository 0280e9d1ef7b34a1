/*
 * Lets the user choose one device or one group and attach it to a voice-control entry by sending
 * an add or update request, then closes with RESULT_OK. initView reads the intent extras, and
 * typeIndex from those extras decides everything that follows. initData builds a horizontal tab
 * strip and a ViewPager2 whose pages stay aligned by position. bindListener keeps the tabs and
 * pages in step, and its Complete button sends the first item of viewModel.selectDevices or
 * viewModel.selectGroups. This class only reads those two lists; it never writes to them.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select

import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.SELECTED_TYPE
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.SelectDeviceRoomEntity
import com.torbenix.service_home.db.entity.Room

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.extension.smoothScrollToPosition
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

class SelectVoiceTypeActivity : BaseViewModelActivity<SelectVoiceTypeViewModel>() {
    /**
     * Holds the latest update request so a repeated tap can cancel the running one before starting
     * another; addJob does the same for add requests.
     */
    var updJob: Job? = null
    var addJob: Job? = null
    /**
     * Taken from the SELECTED_TYPE extra, with 0 as the default. Nearly every branch in this class
     * tests it against 25, 26, 5 or 6.
     */
    var typeIndex: Int? = 0
    private val selectVoiceTypeAdapter = SelectVoiceTypeAdapter()
    /**
     * One list is handed to every room page, so all pages share the same wrapped Device objects
     * and only their roomId differs.
     */
    var selectDeviceList: ArrayList<CheckWrapped<Device>> = ArrayList()
    val fragments = ArrayList<Fragment>()
    lateinit var simpleVPAdapter: SimpleVPAdapter
    /**
     * These two entities back the first two pages. They are reused and mutated on each flow
     * emission rather than recreated.
     */
    var deviceRoomEntity1 = SelectDeviceRoomEntity()
    var deviceRoomEntity2 = SelectDeviceRoomEntity()
    var device: Device? = null
    var voiceVirtual: VoiceVirtual? = null
    /**
     * The type extra, which is passed unchanged to every add and update call; the calls use it
     * with a non-null assertion.
     */
    var type: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_select_voice_type
    }

    override fun onStart() {
        super.onStart()

    }

    override fun initView() {
        // All four extras are read here, before initData runs. The request methods later assert
        // device and type non-null, and the update paths also assert voiceVirtual.
        typeIndex = intent.getIntExtra(SELECTED_TYPE, 0)
        type = intent.getStringExtra("type")
        device = intent.getParcelableExtra("device")
        voiceVirtual = intent.getParcelableExtra("voiceVirtual")
        val layoutManager1 = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_select_room_title).run {
            setLayoutManager(layoutManager1)
            adapter = selectVoiceTypeAdapter
            addItemDecoration(
                LinearItemDecoration(
                    this@SelectVoiceTypeActivity,
                    0f,
                    ResourcesCompat.getColor(resources, android.R.color.transparent, null),
                    16f
                )
            )
        }
        // Only these two pairs of typeIndex values change the title. Any other value keeps the
        // layout's default title.
        if (typeIndex == 25 || typeIndex == 26) {
            findViewById<TitleBar>(R.id.tb_titlebar).setTitle("ZigBee设备")
        }else if (typeIndex == 5 || typeIndex == 6) {
            findViewById<TitleBar>(R.id.tb_titlebar).setTitle("群组")
        }
    }

    override fun initData() {
        safeLaunch(this) {
            // The local device list is loaded once per initData. The runCatching below ignores any
            // failure while wrapping, which can leave the list partly filled.
            val localSelectDevice = viewModel.fetchLocalDevice(typeIndex!!)
            runCatching {
                selectDeviceList.clear()
                localSelectDevice.forEach {
                    selectDeviceList.add(CheckWrapped(it))
                }
            }
            // For 25 or 26 the pages are built per room. Each emission from the room flow rebuilds
            // all tabs and pages from scratch, and the catch swallows errors so a failed flow
            // leaves the previous pages in place.
            if (typeIndex == 25 || typeIndex == 26) {
                viewModel.fetchLocalHomeScenes()
                    .catch { }
                    .collect {
                        fragments.clear()
                        selectVoiceTypeAdapter.clear()
                        // Tab 0 and page 0 are the "all" entry, with roomId "all". Tab 1 and page
                        // 1 are the no-area entry, with an empty roomId. Rooms follow in flow
                        // order, so with 3 rooms there are 5 tabs and 5 pages, and tab index
                        // always equals page index.
                        selectVoiceTypeAdapter.add(Room("", "", "全部", "", 0L, 0L, 0, 0))
                        deviceRoomEntity1.roomId = "all"
                        deviceRoomEntity1.devices = selectDeviceList
                        fragments.add(SelectTypeDeviceFragment.newInstance(deviceRoomEntity1))
                        selectVoiceTypeAdapter.add(Room("", "", "无区域", "", 0L, 0L, 0, 0))
                        deviceRoomEntity2.roomId = ""
                        deviceRoomEntity2.devices = selectDeviceList
                        fragments.add(SelectTypeDeviceFragment.newInstance(deviceRoomEntity2))
                        it.forEach { room ->
                            selectVoiceTypeAdapter.add(room)
                            val deviceRoomEntity = SelectDeviceRoomEntity()
                            deviceRoomEntity.roomId = room.id
                            deviceRoomEntity.devices = selectDeviceList
                            fragments.add(SelectTypeDeviceFragment.newInstance(deviceRoomEntity))
                        }
                        // Both adapters are refreshed only after fragments and tabs have been
                        // fully rebuilt, so the pager never sees a half-built list.
                        simpleVPAdapter.notifyDataSetChanged()
                        selectVoiceTypeAdapter.notifyDataSetChanged()
                    }
            } else if (typeIndex != 5) {
                fragments.clear()
                selectVoiceTypeAdapter.clear()
                findViewById<View>(R.id.fl_head_bg).visibility = View.VISIBLE
                findViewById<View>(R.id.fl_vp_top_bg).visibility = View.VISIBLE
                fragments.add(SelectTypeGroupFragment.newInstance(DeviceType.CURTAINS))
                simpleVPAdapter.notifyDataSetChanged()
            } else {
                fragments.clear()
                selectVoiceTypeAdapter.clear()
                findViewById<View>(R.id.fl_head_bg).visibility = View.VISIBLE
                findViewById<View>(R.id.fl_vp_top_bg).visibility = View.VISIBLE
                fragments.add(SelectTypeGroupFragment.newInstance(DeviceType.LIGHTING))
                simpleVPAdapter.notifyDataSetChanged()
            }
        }
        // The adapter wraps the same fragments list that the coroutine clears and refills, so
        // notifyDataSetChanged on it reflects those changes.
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp2_select_room_device).adapter = simpleVPAdapter
        (findViewById<ViewPager2>(R.id.vp2_select_room_device).getChildAt(0) as RecyclerView).layoutManager!!.isItemPrefetchEnabled = false
        (findViewById<ViewPager2>(R.id.vp2_select_room_device).getChildAt(0) as RecyclerView).setItemViewCacheSize(0)
        findViewById<ViewPager2>(R.id.vp2_select_room_device).currentItem = 0

    }

    override fun bindListener() {
        // A tap on a tab moves the highlight from the old position to the new one and scrolls the
        // pager to the same index. This relies on tab index matching page index.
        selectVoiceTypeAdapter.setOnItemClickListener { _, position ->
            val lastSelectedPos = selectVoiceTypeAdapter.selectedPos
            selectVoiceTypeAdapter.selectedPos = position
            selectVoiceTypeAdapter.notifyItemChanged(lastSelectedPos)
            selectVoiceTypeAdapter.notifyItemChanged(selectVoiceTypeAdapter.selectedPos)
            findViewById<ViewPager2>(R.id.vp2_select_room_device).setCurrentItem(
                position,
                true
            )
        }

        findViewById<ViewPager2>(R.id.vp2_select_room_device).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            // A swipe does the reverse of a tab tap: it moves the tab highlight and scrolls the
            // title strip toward the current page, so both paths leave the two views on the same
            // index.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val lastSelectedPos = selectVoiceTypeAdapter.selectedPos
                selectVoiceTypeAdapter.selectedPos = position
                selectVoiceTypeAdapter.notifyItemChanged(lastSelectedPos)
                selectVoiceTypeAdapter.notifyItemChanged(selectVoiceTypeAdapter.selectedPos)
                findViewById<RecyclerView>(R.id.rv_select_room_title).smoothScrollToPosition(1,
                    position
                )
            }
        })

        // The button checks that the matching selection list is not empty, then sends an add
        // request when voiceVirtual has no id and an update request otherwise. For any typeIndex
        // outside 25, 26, 5 and 6 it does nothing.
        findViewById<TextView>(R.id.tv_complete).setOnClickListener{
            if (typeIndex == 25 || typeIndex == 26) {
                if (viewModel.selectDevices.isEmpty()) {
                    ToastUtils.showToast("请选择设备")
                    return@setOnClickListener
                }

                if (voiceVirtual?.id.isNullOrEmpty()) {
                    addtoConfigureVoiceDevice()
                } else {
                    updatetoConfigureVoiceDevice()
                }
            }else if (typeIndex == 5 || typeIndex == 6) {
                if (viewModel.selectGroups.isEmpty()) {
                    ToastUtils.showToast("请选择群组")
                    return@setOnClickListener
                }

                if (voiceVirtual?.id.isNullOrEmpty()) {
                    addtoConfigureVoiceGroup()
                } else {
                    updatetoConfigureVoiceGroup()
                }
            }
        }
    }

    /**
     * The four request methods share one pattern. Each shows the loading dialog, cancels its
     * previous job, and collects the flow: on an exception it dismisses the dialog and shows the
     * error message or a fallback text. Only element 0 of the selection list is sent.
     */
    private fun updatetoConfigureVoiceGroup() {
        CommonLoadingDialog.show(this)
        updJob?.cancel()
        updJob = safeLaunch(this) {
            viewModel.updToConfigureVoiceGroup(device!!, viewModel.selectGroups[0], voiceVirtual!!, type!!)
                .catch {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(it.message ?: "请求失败")
                }
                .collect {
                    // The server message is shown on every response. A failed response only
                    // dismisses the dialog and leaves the screen open so the user can retry.
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        // On success a background thread waits 1500 ms, letting the toast stay
                        // visible, then dismisses the dialog, sets RESULT_OK and finishes.
                        object : Thread(){
                            override fun run() {
                                super.run()
                                sleep(1500)
                                CommonLoadingDialog.dismiss()
                                setResult(RESULT_OK)
                                finish()
                            }
                        }.start()
                    } else {
                        CommonLoadingDialog.dismiss()
                    }
                }
        }
    }

    /**
     * Add path for groups: the same as the group update, but without voiceVirtual, because no
     * entry exists yet. It is tracked by addJob rather than updJob.
     */
    private fun addtoConfigureVoiceGroup() {
        CommonLoadingDialog.show(this)
        addJob?.cancel()
        addJob = safeLaunch(this) {
            viewModel.solVoiceAddVirtualGroup(device!!, viewModel.selectGroups[0], type!!)
                .catch {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(it.message ?: "请求失败")
                }
                .collect {
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        object : Thread(){
                            override fun run() {
                                super.run()
                                sleep(1500)
                                CommonLoadingDialog.dismiss()
                                setResult(RESULT_OK)
                                finish()
                            }
                        }.start()
                    } else {
                        CommonLoadingDialog.dismiss()
                    }
                }
        }
    }

    /**
     * Add path for devices: it sends the first selected device to solVoiceAddVirtual. Success
     * closes the screen after the delay shown in the group methods.
     */
    private fun addtoConfigureVoiceDevice() {
        CommonLoadingDialog.show(this)
        addJob?.cancel()
        addJob = safeLaunch(this) {
            viewModel.solVoiceAddVirtual(device!!, viewModel.selectDevices[0], type!!)
                .catch {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(it.message ?: "请求失败")
                }
                .collect {
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        object : Thread(){
                            override fun run() {
                                super.run()
                                sleep(1500)
                                CommonLoadingDialog.dismiss()
                                setResult(RESULT_OK)
                                finish()
                            }
                        }.start()
                    } else {
                        CommonLoadingDialog.dismiss()
                    }
                }
        }
    }

    /**
     * Update path for devices: it sends the existing voiceVirtual along with the first selected
     * device, and voiceVirtual is asserted non-null here.
     */
    private fun updatetoConfigureVoiceDevice() {
        CommonLoadingDialog.show(this)
        updJob?.cancel()
        updJob = safeLaunch(this) {
            viewModel.updToConfigureVoiceDevice(device!!, viewModel.selectDevices[0], voiceVirtual!!, type!!)
                .catch {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(it.message ?: "请求失败")
                }
                .collect {
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        object : Thread(){
                            override fun run() {
                                super.run()
                                sleep(1500)
                                CommonLoadingDialog.dismiss()
                                setResult(RESULT_OK)
                                finish()
                            }
                        }.start()
                    } else {
                        CommonLoadingDialog.dismiss()
                    }
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
