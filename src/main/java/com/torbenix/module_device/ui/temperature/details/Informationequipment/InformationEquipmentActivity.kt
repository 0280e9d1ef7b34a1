/*
 * Shows the groups a device belongs to and lets the user add groups through a selection dialog,
 * leave one group, or unlink all groups. Each action sends a request through the view model and
 * shows a loading dialog. On success, the loading dialog waits for a matching GroupDeviceEvent,
 * whose JSON is parsed with Gson; that event updates local data and triggers a remote reload.
 * Every emitted relation list clears and rebuilds the checked and unchecked group lists from
 * oldGroup, then reloads the adapter. Loads and handlers dereference device, so a sticky Device
 * event must have been posted first.
 */
package com.torbenix.module_device.ui.temperature.details.Informationequipment

import android.util.Log
import android.view.View

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.temperature.details.ColorTemperatureDetailsAdapter
import com.torbenix.module_mqtt.entity.MqttDeviceGroup
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_information_equipment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.recycleview.EmptyRecyclerView
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.RecycleDialog
import pers.dpal.common.entity.GroupCheck
import pers.dpal.common.event.GroupDeviceEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

class InformationEquipmentActivity : BaseViewModelActivity<InformationEquipmentViewModel>() {

    /**
     * Holds the size of the latest emitted relation list and is passed to RecycleDialog.
     */
    var groupCount = 0
    var device: Device? = null
    lateinit var emptyView: View

    /**
     * Each job field keeps the latest load of its kind so that starting a new one cancels the old
     * one; two overlapping loads would otherwise clear and fill the adapter at the same time.
     */
    var jobFor: Job? = null
    var ldJob: Job? = null
    var updJob: Job? = null

    val rvAdapter: ColorTemperatureDetailsAdapter = ColorTemperatureDetailsAdapter()
    /**
     * Group ids as strings, replaced by each ArrayList<GroupCheck> event and sent as JSON when
     * groups are added.
     */
    private val responseConfiguration: MutableList<String> = mutableListOf()
    /**
     * oldGroup lists every candidate group. newGroup holds the same groups with a checked flag.
     * newShowGroup holds only the unchecked ones, as the same GroupCheck instances that are in
     * newGroup.
     */
    var oldGroup = ArrayList<GroupCheck>()
    var newGroup = ArrayList<GroupCheck>()
    var newShowGroup = ArrayList<GroupCheck>()


    override fun getLayoutId(): Int {
        return R.layout.activity_information_equipment
    }

    override fun initView() {
        EventBus.getDefault().register(this)

        // A missing or wrongly typed extra gives an empty list, so screen yields no choices and
        // the add buttons only show a toast.
        @Suppress("UNCHECKED_CAST")
        oldGroup = intent.getSerializableExtra("group") as? ArrayList<GroupCheck> ?: ArrayList()
        rv_execute.layoutManager = NewLinearLayoutManager(AppHelper.context)
        rv_execute.setItemViewCacheSize(0)
        rv_execute.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        rv_execute.adapter = rvAdapter
        rv_execute.setEmptyView(vs_information_empty)
        initEmpty()
    }

    override fun initData() {
        fetchGroupScenes()

    }

    /**
     * Sticky delivery means a Device posted before this activity registered still reaches it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(eventDevice: Device) {
        device = eventDevice

    }


    override fun bindListener() {
        tb_title.setOnRightTextClickListener {
            // When the id_shared_home preference is true, every editing action is blocked with a
            // toast.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            rvAdapter.notifyDataSetChanged()
            // An empty newShowGroup means every candidate group is already linked, or there were
            // no candidates.
            if (newShowGroup.isNotEmpty()) {
                showRecycleDialog(device!!, newGroup, newShowGroup, groupCount)
            } else {
                ToastUtils.showToast("当前设备无群组可选！")
            }

        }
        rvAdapter.setOnItemClickListener { position ->
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                // The count drops as soon as an item is tapped, before the delete dialog is
                // answered. The next emission resets it.
                groupCount -= 1
                val group = rvAdapter.getItem(position)
                showDeleteDialog(group, device!!, position)
            }
        }
        tv_start.setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            showClearAllDialog(device!!)
        }
    }

    fun hideEmpty() {
        // emptyView exists only after showEmpty has inflated the stub, so this checks for it
        // first.
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
    }

    /**
     * 显示空数据界面
     */
    fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        // A ViewStub can be inflated only once, so the inflated view is kept. initEmpty runs again
        // so the add button's text and listener apply after inflation.
        if (!this::emptyView.isInitialized) {
            emptyView = vs_information_empty.inflate()
            initEmpty()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    private fun initEmpty() {

        tv_add.text = "添加群组"
        tv_add.setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            rvAdapter.notifyDataSetChanged()
            if (newShowGroup.isNotEmpty()) {
                showRecycleDialog(device!!, newGroup, newShowGroup, groupCount)
            } else {
                ToastUtils.showToast("当前设备无群组可选！")
            }

        }
    }

    @Subscribe
    fun onEvent(newGroupCheck: ArrayList<GroupCheck>) {
        // Replaces the list rather than appending, so each event carries the whole current
        // selection.
        responseConfiguration.clear()
        newGroupCheck.forEach {
            responseConfiguration.add(it.id.toString())
        }
    }

    @Subscribe
    fun onEvent(groupDeviceEvent: GroupDeviceEvent) {
        // type chooses the branch, and mode plus code mark success. For example, type
        // "group/one/delete" with mode "04" and code "00" deletes the local relation by
        // relationId, closes the loading dialog, and reloads from the server.
        val group = Gson().fromJson(groupDeviceEvent.data, MqttDeviceGroup::class.java)
        when {
            group.type == "group/clear/all" -> {
                if (group.mode == "06" && group.code == "00") {
                    // The local clear runs in its own coroutine. The reload below starts without
                    // waiting for it.
                    safeLaunch {
                        viewModel.fetchDeviceClearAllGroup(device!!.id)
                    }
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast("解绑成功！")
                    fetchGroupSceneRelationBeans()
                }

            }

            group.type == "group/one/delete" -> {
                if (group.mode == "04" && group.code == "00") {
                    safeLaunch {
                        viewModel.deleteDeviceGroupBenDi(group.relationId!!)
                    }
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast("解绑成功！")
                    fetchGroupSceneRelationBeans()
                }

            }
            group.type == "group/device/update" -> {
                // The update branch checks only mode, not code.
                if (group.mode == "07") {
                    fetchGroupSceneRelationBeans()
                }

            }
        }


    }


    private fun showRecycleDialog(
        device: Device,
        newGroup: ArrayList<GroupCheck>,
        newShowGroup: ArrayList<GroupCheck>,
        groupCount: Int
    ) {
        val recycleDialog = RecycleDialog(
            getString(R.string.device_info_roup_configuration),
            newGroup,
            newShowGroup,
            groupCount
        )
        recycleDialog.setNegativeListener { recycleDialog.dismiss() }
        // For example, responseConfiguration ["3","7"] is sent as the JSON string ["3","7"]. The
        // dialog is dismissed right after the launch, not after the response.
        recycleDialog.setPositiveListener {
            recycleDialog.safeLaunch {
                val groupId = Gson().toJson(responseConfiguration.toList())

                val response = viewModel.addDeviceSetGroup(device, groupId)
                // Both outcomes show the server message.
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                } else {
                    ToastUtils.showToast(response.msg)

                }
            }
            recycleDialog.dismiss()
        }
        recycleDialog.setOnitemrecycleListener { }
        recycleDialog.show(supportFragmentManager, "unBindingGateway")
    }


    private fun showDeleteDialog(group: Group, device: Device, position: Int) {
        val title = getString(R.string.device_info_delete_title)
        val negative = getString(R.string.common_cancel)
        val positive = getString(R.string.common_sure2)
        val deleteDialog = CommonDialog(title, "确定退出这个群组吗?", negative, positive)

        // The loading dialog stays up on success until a group/one/delete event closes it.
        deleteDialog.setPositiveListener {
            showLoading()
            deleteGroup(group, device, position)

        }
        deleteDialog.setNegativeListener { deleteDialog.dismiss() }
        deleteDialog.show(supportFragmentManager, "delete_device")
    }

    private fun deleteGroup(
        group: Group,
        device: Device,
        position: Int
    ) {
        // On failure or an exception, the loading dialog is closed here. The exception is then
        // rethrown to safeLaunch.
        safeLaunch {
            try {
                val response = viewModel.deleteDeviceGroup(group, device)
                if (response.success) {
                    ToastUtils.showToast(response.msg)

                } else {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(response.msg)
                }
            } catch (e: Exception) {
                CommonLoadingDialog.dismiss()
                throw e
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters so EventBus stops delivering events to a destroyed activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 根据群组关系Bean获取群组Bean
     */
    private fun fetchGroupSceneRelationBeans() {
        // Cancels any earlier remote reload so its emissions can't interleave with this one's.
        updJob?.cancel()
        updJob = safeLaunch {
            // The inline collector performs the same steps as GroupScenesCollector, but on the
            // remote relation source.
            viewModel.remoteGetGroupSceneDeviceRelationBeans(device!!.id, object : FlowCollector<List<GroupDeviceRelationBean>> {
                override suspend fun emit(value: List<GroupDeviceRelationBean>) {

                    newGroup.clear()
                    newShowGroup.clear()
                    groupCount = 0
                    screen(value)
                    if (value.isNotEmpty()) {
                        hideEmpty()
                        groupCount = value.size
                        selefecthLocalGroup(value)

                    } else {
                        showEmpty()
                    }

                }
            })
        }
    }

    fun fetchGroupScenes() {
        ldJob?.cancel()
        ldJob = safeLaunch {
            // Collects the local relation flow. Each emission goes through GroupScenesCollector,
            // which rebuilds the lists and the adapter.
            viewModel.getGroupSceneDeviceRelationBeans(device!!.id).collect(GroupScenesCollector(this@InformationEquipmentActivity))
        }
    }


    fun selefecthLocalGroup(relations: List<GroupDeviceRelationBean>) {
        Log.d("fetchGroupScenes: ", "进入")
        //根据群组id拉取到群组
        jobFor?.cancel()
        // Looks up each group by groupId one at a time, adds them in relation order, and refreshes
        // the list once at the end.
        jobFor = safeLaunch {
            rvAdapter.clear()
            for (relation in relations) {
                val selefectLocalGroup = viewModel.selefecthLocalGroup(relation.groupId)
                rvAdapter.add(selefectLocalGroup)
            }
            rvAdapter.notifyDataSetChanged()

        }

    }

    /**
     * Appends to newGroup and newShowGroup without clearing them, so callers clear them first. For
     * example, oldGroup ids [1,2,3] and relation groupIds {2} give newGroup [1 false, 2 true, 3
     * false] and newShowGroup [1, 3].
     */
    fun screen(relations: List<GroupDeviceRelationBean>) {
        for (i in 0 until oldGroup.size) {
            var isBoolean = false
            for (relation in relations) {
                if (oldGroup[i].id == relation.groupId) {
                    newGroup.add(GroupCheck(oldGroup[i].id, oldGroup[i].name, true))
                    isBoolean = true
                    break
                }
            }
            if (!isBoolean) {
                val check = GroupCheck(oldGroup[i].id, oldGroup[i].name, false)
                newGroup.add(check)
                newShowGroup.add(check)
            }
        }
    }

    /**
     * 显示加载提示
     */
    fun showLoading() {
        CommonLoadingDialog.show(this)
    }

    private fun showClearAllDialog(device: Device) {
        val negative = getString(R.string.common_cancel)
        val positive = getString(R.string.common_sure2)
        val unbindDialog = CommonDialog(
            "一键解绑", "您确定要一键解绑当前设备吗？", negative,
            positive
        )

        unbindDialog.setPositiveListener {
            // On success, the loading dialog stays until the group/clear/all event closes it and
            // clears local data.
            unbindDialog.safeLaunch {
                showLoading()

                try {
                    val response = viewModel.deviceClearAllGroup(device.id)
                    if (!response.success) {
                        CommonLoadingDialog.dismiss()
                        ToastUtils.showToast(response.msg)
                    }
                } catch (e: Exception) {
                    CommonLoadingDialog.dismiss()
                    throw e
                }

            }

        }
        unbindDialog.setNegativeListener { unbindDialog.dismiss() }
        unbindDialog.show(supportFragmentManager, "ClearAll")
    }
}
