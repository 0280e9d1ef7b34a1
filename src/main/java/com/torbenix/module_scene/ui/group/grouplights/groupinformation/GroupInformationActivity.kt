/*
 * Shows one device group passed in the launching intent: its name, a section chosen by its type,
 * and the devices bound to it. It also offers actions to rename or delete the group and to bind or
 * unbind devices. initView reads the group and sets up the list, then initData collects the
 * group's relation records, keeps a sorted copy in gaar and fills the adapter one device lookup at
 * a time, using a placeholder device when the local lookup finds none. Unbinding goes either
 * through a direct view-model delete or, when the user's topic JSON sets exclude, through a sent
 * message whose reply arrives later as a GroupDeviceEvent and is guarded by a 6-second timer.
 * Every editing action is refused with a toast while the stored shared-home flag is true, and an
 * EventMessage reruns initData.
 */
package com.torbenix.module_scene.ui.group.grouplights.groupinformation

import android.content.Intent
import android.graphics.Color
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_mqtt.entity.MqttDeviceGroup
import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.EventMessage
import com.torbenix.module_scene.ui.group.grouplights.bindingdevice.GroupBindingDeviceActivity
import pers.dpal.common.util.NewLinearLayoutManager
import com.torbenix.module_scene.ui.group.grouplights.unbindingdevice.GroupUnBindingDeviceActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.torbenix.service_scene.db.entity.GroupDeviceRelationBean
import com.google.gson.Gson
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.activity_group_information.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.event.GroupDeviceEvent
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * Extends BaseViewModelActivity, whose initView, initData and bindListener hooks are overridden
 * here; the view model is reached through viewModel.
 */
class GroupInformationActivity : BaseViewModelActivity<GroupInformationViewModel>() {
    /**
     * Set from the intent extra in initView; later code reads it with !!, so it must be non-null
     * by the time initData and the click handlers run.
     */
    var group: Group? = null
    /**
     * Inflated from the ViewStub the first time the list is empty; the isInitialized checks guard
     * every use before that.
     */
    lateinit var emptyView: View
    /**
     * The collector started by initData; it is cancelled and replaced on each initData call, so
     * only one collection of the relation flow runs at a time.
     */
    var job: Job? = null
    // the row fill of the last emission; a newer emission cancels it, so two fills never append to one list
    private var fillJob: Job? = null
    var number = 0
    /**
     * Relation records of the group sorted by deviceId; passed as the aar extra to the bind and
     * unbind screens, and searched by deviceId to find the record a swiped row should unbind.
     */
    var gaar = arrayListOf<GroupDeviceRelationBean>()
    /**
     * Group name shown in the name row; replaced only after a successful rename.
     */
    var name = ""
    /**
     * Rows are Device objects, one per relation record in gaar order, including placeholders for
     * devices missing locally.
     */
    var rvAdapter: GroupInformationAdapter = GroupInformationAdapter()
    /**
     * Builds the same swipe menu for every row: one full-height red unbind item added to the
     * second menu argument, with the other arguments ignored.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _, menu, _ ->
        val height = ViewGroup.LayoutParams.MATCH_PARENT

        val unBindItem = SwipeMenuItem(AppHelper.context).apply {
            setText("解绑")
            setTextSize(14)
            setTextColor(Color.WHITE)
            setWidth(DensityUtil.dp2px(54.5f))
            setHeight(height)
            setBackgroundColor(ResourcesCompat.getColor(resources, R.color.red, null))
        }
        menu?.addMenuItem(unBindItem)
    }
    //定义6秒超时时间，超时提示用户
    var uptimer: CountDownTimer = object : CountDownTimer(6000, 6000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("请求超时,请重试")
        }
    }
    override fun getLayoutId(): Int = R.layout.activity_group_information

    /**
     * Registers for EventBus first, so unbind replies and refresh messages reach this activity
     * while it lives; onDestroy unregisters.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        initSwipeMenu()
        // When the extra is missing the group stays null, and the name row and type sections keep
        // their layout defaults.
        group = intent.getParcelableExtra("GROUP_INFOR")
        rv_execute.setItemViewCacheSize(0)
        rv_execute.layoutManager = NewLinearLayoutManager(AppHelper.context)
        rv_execute.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context, 1f,
                ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )
        rv_execute.adapter = rvAdapter
        // Exactly one of the light, curtain and rgbw sections is shown with its divider, picked by
        // group type; any other type leaves all six views as the layout defines them.
        if (group != null) {
            name = group!!.name
            item_groupupdate_name.setContent(name)
            if (group!!.type.equals("light")) {
                ll_light.visibility = View.VISIBLE
                line_light.visibility = View.VISIBLE
                ll_curtains.visibility = View.GONE
                line_curtains.visibility = View.GONE
                ll_rgbw.visibility = View.GONE
                line_rgbw.visibility = View.GONE
            } else if (group!!.type.equals("curtain")) {
                ll_light.visibility = View.GONE
                line_light.visibility = View.GONE
                ll_curtains.visibility = View.VISIBLE
                line_curtains.visibility = View.VISIBLE
                ll_rgbw.visibility = View.GONE
                line_rgbw.visibility = View.GONE
            } else if (group!!.type.equals("rgbw")) {
                ll_rgbw.visibility = View.VISIBLE
                line_rgbw.visibility = View.VISIBLE
                ll_light.visibility = View.GONE
                line_light.visibility = View.GONE
                ll_curtains.visibility = View.GONE
                line_curtains.visibility = View.GONE
            }
        }
    }

    /**
     * Cancels the previous collection before starting a new one, so a repeated call, as from
     * onEvent(EventMessage), replaces the old subscription instead of adding a second.
     */
    override fun initData() {
        job?.cancel()
        job = safeLaunch {
            // Each emission is the full list of relation records for the group; an error is
            // swallowed by catch, which ends the collection without touching the screen.
            viewModel.wordLocaldevice(group!!.id).catch { }.collect {
                gaar.clear()
                // Sorted by deviceId so gaar and the adapter rows line up; for device ids 5, 2 and
                // 9, gaar becomes 2, 5, 9 and the count label reads (3个).
                gaar.addAll(it.sortedWith(Comparator<GroupDeviceRelationBean> { o1, o2 ->
                    compareValues(o1.deviceId, o2.deviceId)
                }))
                fillJob?.cancel()
                rvAdapter.clear()
                rv_execute.removeAllViews()
                tv_size1.text = "(" + it.size.toString() + "个)"
                // An empty list shows the bind prompt instead of rows; the adapter was already
                // cleared above.
                if (it.isEmpty()) {
                    showEmpty()
                } else {
                    showGroupDeviceRelationList(it.sortedWith(Comparator<GroupDeviceRelationBean> { o1, o2 ->
                        compareValues(o1.deviceId, o2.deviceId)
                    }))
                }
            }
        }
    }

    /**
     * Clears the rows and shows the empty view, inflating it and wiring its button only on first
     * use, since a ViewStub can be inflated just once.
     */
    private fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        if (!::emptyView.isInitialized) {
            emptyView = vs_groupinfor_empty.inflate()
            initEmpty()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    /**
     * The empty view's button opens the same binding screen as iv_add_execute, with the group and
     * the current gaar.
     */
    private fun initEmpty() {
        emptyView.findViewById<TextView>(R.id.tv_device_add).text = "去绑定"
        emptyView.findViewById<TextView>(R.id.tv_device_add).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                if (IdsUtils.isFastClick()) {
                    val intent = Intent(this@GroupInformationActivity, GroupBindingDeviceActivity::class.java)
                    intent.putExtra("group", group)
                    intent.putExtra("aar", gaar)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Rows are added from a coroutine, one suspending local lookup per record, so they appear one
     * by one in list order; the job is kept in fillJob so the next emission can cancel it.
     */
    fun showGroupDeviceRelationList(groupDeviceRelationBeans: List<GroupDeviceRelationBean>) {
        if (::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        // This scope is not tied to the activity; the launched loop stops early only when fillJob
        // is cancelled.
        fillJob = CoroutineScope(Dispatchers.Main).safeLaunch {
            for (bean in groupDeviceRelationBeans) {
                Log.d("initSwipeMenu: ", bean.deviceId.toString())
                val device: Device?
                device = viewModel.seleFecthLocaldeviceNotFlow(bean.deviceId, group!!.type)
                if (device != null) {
                    rvAdapter.add(device)
                    rvAdapter.notifyDataSetChanged()
                } else {
                    // 本地查不到的设备，按群组类型补一个占位设备显示
                    var unknownDevice: Device? = null
                    when (group?.type) {
                        "rgbw" -> {
                            // The placeholder takes the relation's deviceId as its id, which is
                            // what the swipe unbind handler matches against gaar.
                            unknownDevice = Device(
                                id = bean.deviceId,
                                odIndex = "0FAA",
                                deviceType = "0B",
                                productType = "03",
                                name = ""
                            )
                        }
                        "light" -> {
                            unknownDevice = Device(
                                id = bean.deviceId,
                                odIndex = "0FAA",
                                deviceType = "0D",
                                productType = "02",
                                name = ""
                            )
                        }
                        "curtain" -> {
                            unknownDevice = Device(
                                id = bean.deviceId,
                                odIndex = "0FAA",
                                deviceType = "0E",
                                productType = "02",
                                name = ""
                            )
                        }
                    }
                    rvAdapter.add(unknownDevice)
                    rvAdapter.notifyDataSetChanged()
                }
            }
        }
        rvAdapter.notifyDataSetChanged()
    }

    /**
     * Wires the name row, the title's right text for deleting the group, and the add and remove
     * buttons; each refuses a shared home and acts only when IdsUtils.isFastClick() returns true.
     */
    override fun bindListener() {
        item_groupupdate_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                if (IdsUtils.isFastClick()) {
                    showSetSceneNameDialog()
                }
            }
        })

        tb_titleinfor.setOnRightTextClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            if (IdsUtils.isFastClick()) {
                // Deletes the whole group after confirmation; on success the activity finishes.
                deleteGroup(group!!)
            }
        }
        iv_add_execute.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                if (IdsUtils.isFastClick()) {
                    val intent = Intent(this@GroupInformationActivity, GroupBindingDeviceActivity::class.java)
                    intent.putExtra("group", group)
                    intent.putExtra("aar", gaar)
                    startActivity(intent)
                }
            }
        })
        iv_jian_execute.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                if (IdsUtils.isFastClick()) {
                    // The unbinding screen gets the same group and relation list as the binding
                    // screen.
                    val intent = Intent(this@GroupInformationActivity, GroupUnBindingDeviceActivity::class.java)
                    intent.putExtra("group", group)
                    intent.putExtra("aar", gaar)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Attaches the swipe menu and its click handler to rv_execute; called from initView before the
     * adapter is set.
     */
    private fun initSwipeMenu() {
        rv_execute.setSwipeMenuCreator(mSwipeMenuCreator)
        rv_execute.setOnItemMenuClickListener(object : OnItemMenuClickListener {
            override fun onItemClick(menuBridge: SwipeMenuBridge, adapterPosition: Int) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return
                }
                menuBridge.closeMenu() // 自动关闭菜单
                // Only direction -1 is handled; a click from any other direction just closes the
                // menu.
                when (menuBridge.direction) {
                    -1 -> {
                        val device = rvAdapter.getItem(adapterPosition)
                        Log.d("initSwipeMenu: ", device.toString())
                        // The row's device is looked up again to pick the unbind path: a device
                        // still stored locally goes to deleteDeviceGroup, which may send a device
                        // message, while a placeholder row goes to deleteDeviceGroupNoMqtt, which
                        // only calls the view-model delete.
                        safeLaunch {
                            val device1 = viewModel.seleFecthLocaldeviceNotFlow(rvAdapter.getItem(adapterPosition)!!.id, group!!.type)
                            if (device1 != null) {
                                // The relation record is found by matching deviceId to the row's
                                // id; if none matches, nothing happens.
                                for (bean in gaar) {
                                    if (bean.deviceId == rvAdapter.getItem(adapterPosition)!!.id) {
                                        deleteDeviceGroup(bean, adapterPosition)
                                        break
                                    }
                                }
                            } else {
                                for (bean in gaar) {
                                    if (bean.deviceId == rvAdapter.getItem(adapterPosition)!!.id) {
                                        deleteDeviceGroupNoMqtt(bean, adapterPosition)
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * After confirmation, deletes the relation through the view model with the loading dialog
     * shown; on success the local record is removed by its id too, and in both outcomes the dialog
     * closes and the response message is toasted.
     */
    private fun deleteDeviceGroupNoMqtt(
        groupDeviceRelationBean: GroupDeviceRelationBean,
        position: Int
    ) {
        val tipNegative: String = getString(R.string.common_cancel)
        val tipPositive: String = getString(R.string.common_sure2)
        val dialog = CommonDialog("删除绑定设备", "确定解绑这个设备吗?", tipNegative, tipPositive)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            dialog.safeLaunch {
                showLoading()
                val response = viewModel.deleteDeviceGroup(groupDeviceRelationBean)
                if (!response.success) {
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(response.msg)
                } else {
                    //删除成功
                    viewModel.deleteDeviceGroupBenDi(groupDeviceRelationBean.id)
                    CommonLoadingDialog.dismiss()
                    ToastUtils.showToast(response.msg)
                }
            }
        }
        dialog.show(supportFragmentManager, "delete")
    }

    private fun showLoading() {
        CommonLoadingDialog.show(this)
    }

    /**
     * Confirms, then unbinds one of two ways depending on the exclude flag in the current user's
     * topic JSON; a missing user or topic is parsed as an empty object, so the flag reads false.
     */
    private fun deleteDeviceGroup(
        groupDeviceRelationBean: GroupDeviceRelationBean,
        position: Int
    ) {

        val tipNegative: String = getString(R.string.common_cancel)
        val tipPositive: String = getString(R.string.common_sure2)
        val dialog = CommonDialog("删除绑定设备", "确定解绑这个设备吗?", tipNegative, tipPositive)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            dialog.safeLaunch {
                // Message path: an unbind command built from the relation id, device id, the
                // user's model and the group type is sent with first argument 0E, and its outcome
                // is handled later in onEvent(GroupDeviceEvent).
                if (JSONObject(AppHelper.users?.topic ?: "{}").optBoolean("exclude")) {
                    showLoading()
                    viewModel.synTuYa(
                        "0E",
                        viewModel.mqttChat.unBindDeviceGroupJsonUuid(
                            groupDeviceRelationBean.relationId,
                            groupDeviceRelationBean.deviceId,
                            AppHelper.users?.data?.model,
                            group!!.type
                        ).toString(),
                        groupDeviceRelationBean.relationId
                    )

                    uptimer.start()
                    // 本地已查不到该设备时，把它从绑定关系列表中移除
                    safeLaunch {
                        // This collector keeps running while the flow emits, removing the record
                        // from gaar whenever the lookup yields null; removing an already-absent
                        // record has no effect.
                        viewModel.seleFecthLocaldevice(groupDeviceRelationBean.deviceId, group!!.type)
                            .catch { }
                            .collect { localDevice ->
                                if (localDevice == null) {
                                    gaar.remove(groupDeviceRelationBean)
                                }
                            }
                    }
                } else {
                    // Direct path: no loading dialog is shown; on success the local relation is
                    // deleted and the record dropped from gaar, while the rows themselves are
                    // rebuilt only by the initData collector.
                    val response = viewModel.deleteDeviceGroup(groupDeviceRelationBean)
                    if (!response.success) {
                        ToastUtils.showToast(response.msg)
                    } else {
                        //删除成功
                        viewModel.deleteDeviceGroupBenDi(groupDeviceRelationBean.id)
                        gaar.remove(groupDeviceRelationBean)
                        ToastUtils.showToast(response.msg)
                    }
                }

            }

        }
        dialog.show(supportFragmentManager, "delete")
    }

    /**
     * Handles group replies posted on EventBus; the JSON payload is decoded with Gson into
     * MqttDeviceGroup and only mode 04 is acted on.
     */
    @Subscribe
    fun onEvent(groupDeviceEvent: GroupDeviceEvent) {
        val mqttDeviceGroup = Gson().fromJson(groupDeviceEvent.data, MqttDeviceGroup::class.java)
        // The timer is cancelled only by an unbind reply (mode "04"); other group events leave it
        // running.
        if (mqttDeviceGroup.mode == "04") {
            uptimer.cancel()
        }
        // Mode 04 with code 00 counts as success: the local relation named by relationId is
        // deleted, the loading dialog closed and a success toast shown; any other code in mode 04
        // is reported as a failure.
        if (mqttDeviceGroup.mode == "04" && mqttDeviceGroup.code == "00") {
            safeLaunch {
                viewModel.deleteDeviceGroupBenDi(mqttDeviceGroup.relationId!!)
            }
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("解绑成功！")
            // The adapter's contents are not changed here; this only redraws the current rows.
            rvAdapter.notifyDataSetChanged()
        } else if (mqttDeviceGroup.mode == "04") {
            CommonLoadingDialog.dismiss()
            ToastUtils.showToast("解绑失败,请重试")
        }

    }

    /**
     * Builds the confirmation text from the group type, with an empty type name for any other
     * type, then deletes through the view model; the loading dialog opens before the request and
     * closes on the first response or on an error.
     */
    private fun deleteGroup(group: Group) {
        var groupTypeName = ""
        when (group.type) {
            "rgbw" -> {
                groupTypeName = "RGBW类"
            }
            "light" -> {
                groupTypeName = "灯光类"
            }
            "curtain" -> {
                groupTypeName = "窗帘类"
            }
        }
        val tipMessage: String = "确定删除" + groupTypeName + "群组吗?"
        val tipNegative: String = getString(R.string.common_cancel)
        val tipPositive: String = getString(R.string.common_sure2)
        val dialog = CommonDialog("删除群组", tipMessage, tipNegative, tipPositive)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            showLoading()
            dialog.safeLaunch {
                viewModel.deleteGroupScene(group)
                    .catch { CommonLoadingDialog.dismiss() }
                    .collect(object : FlowCollector<BaseResponse<Boolean>> {
                        override suspend fun emit(value: BaseResponse<Boolean>) {
                            CommonLoadingDialog.dismiss()
                            ToastUtils.showToast(value.msg)
                            // Only a successful response closes the screen; otherwise the toast
                            // shows the response message and the page stays.
                            if (value.success) {
                                finish()
                            }
                        }
                    })
            }
        }
        dialog.show(supportFragmentManager, "delete")
    }

    /**
     * Prefills the edit dialog with the current name; a successful update stores and shows the new
     * name, the response message is toasted either way, and flow errors are swallowed, leaving the
     * name unchanged.
     */
    private fun showSetSceneNameDialog() {
        val title: String = getString(R.string.scene_group_set_name_title)
        val content: String = name ?: ""
        val tipNegative: String = getString(R.string.common_cancel)
        val tipPositive: String = getString(R.string.common_sure2)
        val simpleEditDialog = SimpleEditDialog(title, content, tipNegative, tipPositive)
        simpleEditDialog.setNegativeListener {
            simpleEditDialog.dismiss()
        }
        simpleEditDialog.setPositiveListener { newName ->
            simpleEditDialog.dismiss()
            simpleEditDialog.safeLaunch {
                viewModel.updateScene(group!!, newName)
                    .catch { }
                    .collect(object : FlowCollector<BaseResponse<Group>> {
                        override suspend fun emit(value: BaseResponse<Group>) {
                            if (value.success) {
                                name = newName
                                item_groupupdate_name.setContent(name)
                            }
                            ToastUtils.showToast(value.msg)
                        }
                    })
            }
        }
        simpleEditDialog.show(supportFragmentManager, "set_name")
    }

    /**
     * Clears the list state and unregisters from EventBus, pairing the registration in initView.
     */
    override fun onDestroy() {
        super.onDestroy()
        gaar.clear()
        rvAdapter.clear()
        EventBus.getDefault().unregister(this)
    }


    @Subscribe
    fun onEvent(eventMessage: EventMessage) {
        fetchGroupScenes()
    }

    /**
     * initData cancels the previous collection itself, so repeated messages leave a single active
     * collector.
     */
    private fun fetchGroupScenes() {
        safeLaunch {
            initData()
        }
    }
}
