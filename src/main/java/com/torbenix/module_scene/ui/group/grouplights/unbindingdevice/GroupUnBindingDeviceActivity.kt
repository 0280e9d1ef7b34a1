/*
 * Lets the user untick devices from a group, one room per page, and unbinds the ticked ones.
 * initView reads the group and its member relations from the intent and joins a horizontal room
 * tab list to a ViewPager2 of room fragments. Tapping a tab moves the pager to the same index, so
 * the tab order and the fragment order must match. The view model's selection count keeps the
 * confirm button's label current. Confirming sends one unbind request at a time for each ticked
 * device that has a relation. It then refreshes the groups, posts an EventMessage and closes.
 */
package com.torbenix.module_scene.ui.group.grouplights.unbindingdevice

import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlAdapter
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.EventMessage
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.GroupBindingDeviceViewMode
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.db.entity.DeviceEntity
import com.torbenix.service_device.db.entity.DeviceRoomEntity
import com.torbenix.service_home.db.entity.Room
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean

import kotlinx.coroutines.flow.FlowCollector

import org.greenrobot.eventbus.EventBus

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

/**
 * 解绑群组设备: the group's members ("aar") on one page per room; the ticked ones are unbound from the group.
 */
class GroupUnBindingDeviceActivity : BaseViewModelActivity<GroupBindingDeviceViewMode>() {

    var group: Group? = null
    /**
     * The relations the group had when the page opened; unbindChecked finds the relation to remove
     * by matching its deviceId to a ticked device's id.
     */
    var groupDeviceList = ArrayList<GroupDeviceRelationBean>()
    /**
     * The isCheck flags on these entries decide which devices unbindChecked sends.
     */
    val deviceList = ArrayList<DeviceEntity>()
    var allRoomList = ArrayList<Room>()
    val fragments = ArrayList<Fragment>()
    val deviceRoomEntity1 = DeviceRoomEntity()
    val deviceRoomEntity2 = DeviceRoomEntity()
    /**
     * Adapter for the room tabs; its selectedPos is kept equal to the pager's current page by the
     * click listener.
     */
    val groupBindingDeviceAdapter = SelectJointControlAdapter()
    /**
     * Assigned in initView; any use before that throws.
     */
    lateinit var simpleVPAdapter: SimpleVPAdapter

    override fun getLayoutId() = R.layout.activity_group_binding_device

    @Suppress("UNCHECKED_CAST")
    override fun initView() {
        group = intent.getParcelableExtra("group")
        // A missing extra, or one of another type, gives an empty list, so no ticked device finds
        // a relation and nothing is unbound.
        groupDeviceList = intent.getSerializableExtra("aar") as? ArrayList<GroupDeviceRelationBean> ?: ArrayList()
        findViewById<TitleBar>(R.id.tb_title).setTitle(getString(R.string.group_unbind))
        simpleVPAdapter = SimpleVPAdapter(this, fragments)
        findViewById<ViewPager2>(R.id.vp2_device).adapter = simpleVPAdapter
        findViewById<RecyclerView>(R.id.rv_room).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_room).adapter = groupBindingDeviceAdapter
        // Shows a count of zero until the view model's count first arrives.
        showCount(0)
    }

    override fun initData() {
        safeLaunch {
            // A null group, or any type other than these three, loads no devices.
            when (group?.type) {
                "light" -> selectTwoTemperatureColor()
                "curtain" -> selectCurtains()
                "rgbw" -> selectLamp()
            }
        }
    }

    override fun bindListener() {
        groupBindingDeviceAdapter.setOnItemClickListener { _, position ->
            groupBindingDeviceAdapter.selectedPos = position
            // Redraws the whole list so both the old and the new selected tab change their look.
            groupBindingDeviceAdapter.notifyDataSetChanged()
            findViewById<ViewPager2>(R.id.vp2_device).currentItem = position
        }
        viewModel.newselectCount.observe(this) { showCount(it) }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener { unbindChecked() }
    }

    private fun showCount(count: Int) {
        findViewById<TextView>(R.id.tv_sure).text = getString(R.string.group_unbind_sure, count)
    }

    internal suspend fun FlowCollector<List<Device>>.lampFlowError(e: Throwable) = onDevicesError(e)

    internal suspend fun FlowCollector<List<Room>>.homeSceneFlowError(e: Throwable) = onRoomsError(e)

    suspend fun collectLamps(list: List<Device>) = GroupUnBindingDeviceActivitySelectLampDeviceCollector(this).emit(list)

    private fun unbindChecked() {
        val checked = deviceList.filter { it.isCheck }
        // With nothing ticked there is no loading dialog and no request.
        if (checked.isEmpty()) return
        CommonLoadingDialog.show(this)
        safeLaunch {
            var failed: String? = null
            for (device in checked) {
                // A ticked device with no relation is skipped without any message.
                val relation = groupDeviceList.firstOrNull { it.deviceId == device.id } ?: continue
                val response = viewModel.unbindDevice(relation)
                // Only the last failure's message is kept, and a later success does not clear it:
                // if the first and third requests fail, the third's message is shown.
                if (!response.success) failed = response.msg
            }
            // Runs whether or not any request failed, so the stored groups match the server before
            // the page closes.
            viewModel.refreshGroups()
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast(failed ?: "解绑成功！")
            // Posted even when some unbinds failed.
            EventBus.getDefault().post(EventMessage())
            finish()
        }
    }
}
