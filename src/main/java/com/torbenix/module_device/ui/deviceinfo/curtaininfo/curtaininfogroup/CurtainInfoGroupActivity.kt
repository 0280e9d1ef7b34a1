/*
 * Shows which groups a curtain device belongs to and lets the user add it to more groups, remove
 * it from one group, or remove it from all groups. The list is rebuilt by fetchGroupScenes from
 * the device's local group relations, and the same pass works out which known groups are still
 * free to add. Add, delete and clear-all requests go through the view model, and GroupDeviceEvent
 * messages report when they finish. Each finished request closes the loading dialog and triggers a
 * refresh. The device arrives as a sticky EventBus event, and most actions dereference it with !!,
 * so it must already be set.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo.curtaininfogroup

import android.view.View
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat

import com.torbenix.module_device.R
import com.torbenix.module_mqtt.entity.MqttDeviceGroup
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_curtain_info_group.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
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

class CurtainInfoGroupActivity : BaseViewModelActivity<CurtainInfoGroupViewModel>() {
    /**
     * Candidate groups, first read from the "group" intent extra and later replaced by
     * curtainGroup with local curtain-type scenes, each unchecked.
     */
    var oldgroup: ArrayList<GroupCheck>? = ArrayList()
    /**
     * Every candidate group, rebuilt on each fetchGroupScenes pass and passed to RecycleDialog.
     */
    var newgroup: ArrayList<GroupCheck> = arrayListOf()
    /**
     * Candidate groups the device is not in yet; these are the entries offered for adding, and an
     * empty list blocks the add dialog.
     */
    var newShowGroup: ArrayList<GroupCheck> = arrayListOf()
    val rvAdapter = CurtaininfogroupAdapter()
    lateinit var emptyView: View
    @JvmField
    val responseConfiguration: MutableList<String> = mutableListOf()
    /**
     * Number of group relations the device had at the last fetchGroupScenes pass, passed to
     * RecycleDialog.
     */
    var a = 0
    /**
     * Handle of the running fetchGroupScenes collector, so a refresh can cancel the previous one.
     */
    var job: Job? = null
    var job2: Job? = null
    var device: Device? = null

    override fun getLayoutId() = R.layout.activity_curtain_info_group

    override fun initView() {
        // Registering here also delivers any sticky Device event, which sets device.
        EventBus.getDefault().register(this)
        oldgroup = intent.getSerializableExtra("group") as ArrayList<GroupCheck>?
        rv_execute.layoutManager = NewLinearLayoutManager(AppHelper.context)
        rv_execute.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                1f,
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        rv_execute.adapter = rvAdapter
    }

    override fun initData() {
        fetchGroupScenes()
    }

    override fun bindListener() {
        tb_title.setOnRightTextClickListener {
            // Each user action first checks the id_shared_home preference. When it is true, the
            // action only shows a toast and does nothing else.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                // The add dialog opens only when at least one group remains that the device is not
                // already in.
                rvAdapter.notifyDataSetChanged()
                if (newShowGroup.isNotEmpty()) {
                    showRecycleDialog(device!!, newgroup, newShowGroup, a)
                } else {
                    ToastUtils.showToast("当前设备无群组可选！")
                }
            }
        }

        rvAdapter.setOnItemClickListener { position ->
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                a -= 1
                val group = rvAdapter.getItem(position)
                showDeleteDialog(group, device!!, position)
            }
        }

        tv_start.setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                showClearAllDialog(device!!)
            }
        }
    }

    fun hideEmpty() {
        // The empty view exists only after the first showEmpty, so hiding it before then does
        // nothing.
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
    }

    fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        // A ViewStub can be inflated only once, so the inflated view is kept and reused on later
        // calls.
        if (!this::emptyView.isInitialized) {
            emptyView = vs_curation_empty.inflate()
            initEmpty()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    private fun initEmpty() {
        // The add button in the empty view behaves the same as the title bar's right-hand text.
        emptyView.findViewById<TextView>(R.id.tv_add).text = "添加群组"
        emptyView.findViewById<TextView>(R.id.tv_add).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                rvAdapter.notifyDataSetChanged()
                if (newShowGroup.isNotEmpty()) {
                    showRecycleDialog(device!!, newgroup, newShowGroup, a)
                } else {
                    ToastUtils.showToast("当前设备无群组可选！")
                }
            }
        }
    }

    @Subscribe
    fun onEvent(newGroupCheck: ArrayList<GroupCheck>) {
        responseConfiguration.clear()
        for (i in newGroupCheck) {
            responseConfiguration.add(i.id.toString())
        }
    }

    /**
     * Sticky delivery on the main thread sets device even when it was posted before this activity
     * registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(eventDevice: Device) {
        this.device = eventDevice
    }

    @Subscribe
    fun onEvent(groupDeviceEvent: GroupDeviceEvent) {
        // The event's data is JSON for an MqttDeviceGroup. Its type picks the branch, and its mode
        // and code must both match before anything happens; the update branch checks mode only.
        val group = Gson().fromJson(groupDeviceEvent.data, MqttDeviceGroup::class.java)
        if (group.type == "group/clear/all") {
            if (group.mode == "06" && group.code == "00") {
                CommonLoadingDialog.dismiss()
                ToastUtils.showToast("解绑成功！")
                // On clear-all success, the local relations are cleared and then the relations,
                // the curtain groups and the list are reloaded. The four calls launch
                // independently and do not wait for each other.
                safeLaunch {
                    viewModel.apply { fetchDeviceClearAllGroup(device!!.id) }
                }
                fetchGroupSceneRelationBeans()
                curtainGroup()
                fetchGroupScenes()
                rvAdapter.clear()
                rvAdapter.notifyDataSetChanged()
            }
        } else if (group.type == "group/one/delete") {
            if (group.mode == "04" && group.code == "00") {
                // relationId must be present for a single delete; the local relation row is then
                // removed.
                safeLaunch {
                    viewModel.apply {
                        deleteDeviceGroupBenDi(group.relationId!!)
                    }
                }
                fetchGroupSceneRelationBeans()
                curtainGroup()
                fetchGroupScenes()
                CommonLoadingDialog.dismiss()
                ToastUtils.showToast("解绑成功！")
                rvAdapter.notifyDataSetChanged()
            }
        } else if (group.type == "group/device/update") {
            if (group.mode == "07") {
                fetchGroupSceneRelationBeans()
                curtainGroup()
                fetchGroupScenes()
            }
        }
    }

    private fun curtainGroup() {
        safeLaunch {
            // Errors from the flow are swallowed, so oldgroup keeps its previous content when
            // loading fails. Each emission replaces oldgroup's content.
            viewModel.fetchLocalScenesType("curtain").catch { }.collect {
                oldgroup?.clear()
                for (group in it) {
                    oldgroup?.add(GroupCheck(group.id, group.name, false))
                }
            }
        }
    }

    private fun showRecycleDialog(
        device: Device,
        newGroup: ArrayList<GroupCheck>,
        newShowGroup: ArrayList<GroupCheck>,
        a: Int
    ) {
        val unBindingGateway =
            RecycleDialog(
                getString(R.string.device_info_roup_configuration),
                newGroup,
                newShowGroup,
                a
            )
        unBindingGateway.setNegativeListener {
            unBindingGateway.dismiss()
        }
        unBindingGateway.setPositiveListener {
            // With no selection, confirming only closes the dialog. Otherwise the selected ids are
            // sent as a JSON array string, and the response message is shown either way.
            if (responseConfiguration.isNotEmpty()) {
                unBindingGateway.safeLaunch {
                    val groupId = Gson().toJson(responseConfiguration.toList())
                    val response = viewModel.addDeviceSetGroup(device, groupId)
                    if (response.success) {
                        ToastUtils.showToast(response.msg)
                    } else {
                        ToastUtils.showToast(response.msg)
                    }
                }
            }
            unBindingGateway.dismiss()
        }
        unBindingGateway.onitemrecycleListener = { }
        unBindingGateway.show(supportFragmentManager, "unBindingGateway")
    }

    private fun showDeleteDialog(group: Group, device: Device, position: Int) {
        // The message names the group's type for rgbw, light and curtain; any other type leaves
        // that part blank.
        val deleteDialog = CommonDialog(
            getString(R.string.device_info_delete_title),
            "确定删除${
                when (group.type) {
                    "rgbw" -> "RGBW类"
                    "light" -> "灯光类"
                    "curtain" -> "窗帘类"
                    else -> ""
                }
            }群组吗?",
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        )
        deleteDialog.setPositiveListener {
            // Loading is shown here. On success it is dismissed by the "group/one/delete" message
            // handler; deleteGroup hides it when the request fails.
            showLoading()
            deleteGroup(group, device, position)
        }
        deleteDialog.setNegativeListener {
            deleteDialog.dismiss()
        }
        deleteDialog.show(supportFragmentManager, "delete_device")
    }

    private fun deleteGroup(
        group: Group,
        device: Device,
        position: Int
    ) {
        // On success the loading dialog stays open until the delete message arrives. On failure,
        // or an exception, it is closed here, and the exception is rethrown to safeLaunch.
        safeLaunch {
            viewModel.apply {
                try {
                    val response = deleteDeviceGroup(group, device)
                    if (response.success) {
                        rvAdapter.notifyDataSetChanged()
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
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears shared lists and unregisters so no further events reach the destroyed activity.
        rvAdapter.clear()
        oldgroup?.clear()
        newgroup.clear()
        newShowGroup.clear()
        responseConfiguration.clear()
        EventBus.getDefault().unregister(this)
    }

    private fun fetchGroupSceneRelationBeans() {
        safeLaunch {
            // Collected only to run the flow; its values are not used here.
            viewModel.fetchGroupDeviceRelationBeans().collect()
        }
    }

    private fun fetchGroupScenes() {
        // Cancelling first keeps an earlier collector from writing into the adapter alongside the
        // new one.
        job?.cancel()
        job = safeLaunch {
            // Each emission is the device's current relation list and rebuilds the adapter,
            // newgroup, newShowGroup and a from scratch.
            viewModel.fetchLocalDevice(device!!.id).collect { list ->
                rvAdapter.clear()
                newgroup.clear()
                newShowGroup.clear()
                a = 0
                rvAdapter.clear()
                val listshu: ArrayList<Group> = arrayListOf()
                if (list.isNotEmpty()) {
                    hideEmpty()
                    a = list.size
                    rvAdapter.clear()
                    for (i in list.indices) {
                        // Each group is loaded in its own coroutine and added when it arrives, so
                        // rows can appear in any order.
                        safeLaunch {
                            val group = viewModel.selefecthLocalGroupNoFlow(list[i].groupId)
                            listshu.add(group)
                            rvAdapter.add(group)
                            rvAdapter.notifyDataSetChanged()
                        }
                    }
                } else {
                    showEmpty()
                }
                rvAdapter.notifyDataSetChanged()
                // Every known group is selectable; those the device is not in yet are also offered for adding
                for (i in oldgroup!!.indices) {
                    var shushu = 0
                    for (y in list.indices) {
                        if (oldgroup!![i].id == list[y].groupId) {
                            shushu++
                            newgroup.add(
                                GroupCheck(
                                    oldgroup!![i].id,
                                    oldgroup!![i].name,
                                    false
                                )
                            )
                            break
                        }
                    }
                    // No relation matched, so the same GroupCheck object goes into both lists.
                    if (shushu == 0) {
                        val check = GroupCheck(
                            oldgroup!![i].id,
                            oldgroup!![i].name,
                            false
                        )
                        newgroup.add(check)
                        newShowGroup.add(check)
                    }
                }
            }
        }
    }

    fun showLoading() {
        CommonLoadingDialog.show(this@CurtainInfoGroupActivity)
    }

    private fun showClearAllDialog(device: Device) {
        val deleteDialog = CommonDialog(
            "一键解绑",
            "您确定要一键解绑当前设备吗？",
            getString(R.string.common_cancel),
            getString(R.string.common_sure2)
        )
        deleteDialog.setPositiveListener {
            // Launched in the dialog's scope. The loading dialog stays up after a successful
            // request until the clear-all message closes it. It closes here on a failed response
            // or an exception, and the exception is rethrown.
            deleteDialog.safeLaunch {
                // The loading dialog stays open until the "group/clear/all" success message
                // dismisses it, or the request fails.
                showLoading()
                viewModel.apply {
                    try {
                        val response = deviceClearAllGroup(device.id)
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
        }
        deleteDialog.setNegativeListener {
            deleteDialog.dismiss()
        }
        deleteDialog.show(supportFragmentManager, "ClearAll")
    }
}
