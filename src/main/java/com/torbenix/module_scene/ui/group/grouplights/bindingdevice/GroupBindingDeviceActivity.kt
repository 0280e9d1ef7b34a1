/*
 * Lets the user bind more devices to a group. initView reads the group and its current members
 * from the intent and connects a room strip to a ViewPager2. initData loads the devices of the
 * group's type and keeps those not yet in the group as unchecked DeviceEntity rows. It then builds
 * one page per room, plus 全部 and 无区域 pages. All pages share one deviceList, and on confirm
 * bindChecked reads its isCheck flags, binds each ticked device in turn, refreshes the groups,
 * posts an EventMessage and closes.
 */
package com.torbenix.module_scene.ui.group.grouplights.bindingdevice

import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlAdapter
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.EventMessage
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.bindingfragment.GroupBindingFragment
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceEntity
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * 绑定群组设备: the home's devices of the group's kind that are not in it yet ("aar" holds the members), on one
 * page per room; the ticked ones are bound to the group.
 */
class GroupBindingDeviceActivity : BaseViewModelActivity<GroupBindingDeviceViewMode>() {

    var group: Group? = null
    /**
     * Relations of the devices already in the group; used only to hide those devices from the
     * list.
     */
    private var groupDeviceList = ArrayList<GroupDeviceRelationBean>()
    /**
     * Filled once in initData and handed to every page, so all pages refer to this same list and
     * its check flags.
     */
    private val deviceList = ArrayList<DeviceEntity>()
    private val fragments = ArrayList<Fragment>()
    private val roomAdapter = SelectJointControlAdapter()
    private lateinit var simpleVPAdapter: SimpleVPAdapter

    override fun getLayoutId() = R.layout.activity_group_binding_device

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        group = intent.getParcelableExtra("group")
        // A missing or wrongly typed extra gives an empty list, so no device is hidden.
        groupDeviceList = intent.getSerializableExtra("aar") as? ArrayList<GroupDeviceRelationBean> ?: ArrayList()
        findViewById<TitleBar>(R.id.tb_title).setTitle(getString(R.string.group_bind))
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp2_device).adapter = simpleVPAdapter
        findViewById<RecyclerView>(R.id.rv_room).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_room).adapter = roomAdapter
        // oldselectCount starts at the number of current members, while the button's count starts
        // at 0.
        viewModel.oldselectCount.value = groupDeviceList.size
        showCount(0)
    }

    override fun initData() {
        safeLaunch {
            // "light" loads the two-colour-temperature lamps and "curtain" the curtains. Any other
            // type, or a null group, loads the colour lamps. A load error yields an empty list
            // instead of failing.
            val devices = when (group?.type) {
                "light" -> viewModel.fetchLocalDeviceColor()
                "curtain" -> viewModel.fetchLocalDeviceCurtains()
                else -> viewModel.fetchLocalLamp()
            }.catch { emit(emptyList()) }.first()
            // Drops devices whose id is already a member. For example, of devices A, B and C with
            // B in the group, only A and C are offered.
            devices.filter { d -> groupDeviceList.none { it.deviceId == d.id } }.forEach { deviceList.add(entity(it)) }
            val rooms = viewModel.fetchLocalHomeScenes().first()
            // The first page gets room id "all", the second an empty id, and each room page its
            // own id. Chips and pages are added in the same order, so a chip's position equals its
            // page's position.
            addPage(Room("", "", "全部", "", 0, 0, 0, 0), "all")
            addPage(Room("", "", "无区域", "", 0, 0, 0, 0), "")
            rooms.forEach { addPage(it, it.id) }
            // Both adapters are notified only after every page has been added.
            simpleVPAdapter.notifyDataSetChanged()
            roomAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Copies a Device into the row type with isCheck false, and an empty image url in place of a
     * null one.
     */
    private fun entity(d: Device) = DeviceEntity(
        d.id, d.name, d.gatewayId, d.roomId, d.homeId, d.zigbeeMac, d.odIndex, d.deviceType, d.productType,
        d.imgUrl ?: "", d.roomName, d.nowTime, d.switchTime, false, d.lwbz
    )

    private fun addPage(room: Room, roomId: String?) {
        roomAdapter.add(room)
        fragments.add(GroupBindingFragment.newInstance(DeviceRoomEntity(roomId, deviceList)))
    }

    override fun bindListener() {
        // Moves the chip highlight and shows the page at the same position.
        roomAdapter.setOnItemClickListener { _, position ->
            roomAdapter.selectedPos = position
            roomAdapter.notifyDataSetChanged()
            findViewById<ViewPager2>(R.id.vp2_device).currentItem = position
        }
        // The count ticked on this screen relabels the confirm button.
        viewModel.newselectCount.observe(this) { showCount(it) }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { bindChecked() }
    }

    private fun showCount(count: Int) {
        findViewById<TextView>(R.id.tv_sure).text = getString(R.string.group_bind_sure, count)
    }

    private fun bindChecked() {
        val checked = deviceList.filter { it.isCheck }
        // Does nothing when no device is ticked or the group is missing.
        if (checked.isEmpty() || group == null) return
        CommonLoadingDialog.show(this)
        safeLaunch {
            var failed: String? = null
            // Devices are bound one after another. A failure does not stop the loop, and only the
            // last failure message is kept for the toast.
            for (device in checked) {
                val response = viewModel.bindDevice(device.id, group!!)
                if (!response.success) failed = response.msg
            }
            // The groups are refetched even after a failure, so the group screens that read Room
            // see whatever was bound.
            viewModel.refreshGroups()
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast(failed ?: "绑定成功！")
            EventBus.getDefault().post(EventMessage())
            finish()
        }
    }
}
