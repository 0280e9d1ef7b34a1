/*
 * Shows a list of binding patterns (sync "1", switch "2", custom "3") for a target device or
 * group, and submits the one the user picks. Groups arrive in the "newGroup" intent extra, and
 * devices arrive through a sticky EventBus event that onEvent receives. initView builds the
 * options from the first target's od code or type, and initData preselects the first option. The
 * item click listener keeps the adapter's selected position, the ViewModel's selectPattern list
 * and the hint texts in step. The start button either calls switchorSyncNetWork and finishes with
 * RESULT_OK on success, or opens SwitchInForActivity and relays its RESULT_OK through
 * onActivityResult.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchdeviceinfor.pattern

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.PatternEntity
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.switchinfor.SwitchInForActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import kotlinx.android.synthetic.main.activity_pattern.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.entity.CheckWrapped
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.ToastUtils

class PatternActivity :
    BaseViewModelActivity<PatternViewModel>() {

    /**
     * Nested holder whose companion keeps a static reference to this activity; initView assigns
     * it.
     */
    class activityClass {
        companion object {
            var patternActivity: PatternActivity? = null
        }
    }


    /**
     * The device being configured, read from the "device" extra. It is sent as the second id to
     * switchorSyncNetWork and passed on to SwitchInForActivity.
     */
    var device: Device? = null

    private val patternAdapter = PatternAdapter()

    /**
     * Filled only by onEvent, so it stays empty unless a non-empty device list event is delivered.
     */
    var newArrDevice: ArrayList<Device> = ArrayList()
    /**
     * Taken from the "newGroup" extra, with an empty list when the extra is missing.
     */
    var newArrGroup: ArrayList<Group> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.activity_pattern
    }

    override fun initView() {
        activityClass.patternActivity = this
        // Registering must come before the branch on newArrDevice below. With a sticky MAIN-thread
        // subscriber registered on the main thread, an already posted ArrayList<Device> event
        // reaches onEvent during register, so newArrDevice is filled before it is read.
        EventBus.getDefault().register(this)

        device = intent.getParcelableExtra("device")
        newArrGroup = intent.getParcelableArrayListExtra("newGroup") ?: ArrayList()

        rv_recyclePattern.layoutManager = NewLinearLayoutManager(AppHelper.context)
        rv_recyclePattern.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,1f,
                ResourcesCompat.getColor(resources,R.color.grey4,null)
            )
        )
        rv_recyclePattern.adapter = patternAdapter

        // Only the first element of each list is checked, and a non-empty device list takes
        // precedence over groups. For example, a first device with od "0FAA0B03" yields custom
        // alone. Every branch adds custom "3", so the adapter is never empty, and initData relies
        // on that.
        if (newArrDevice.isNotEmpty()) {
            // This od code gets sync and custom but no switch option.
            if (newArrDevice[0].od == "0FAA0D04") {
                patternAdapter.add(CheckWrapped(PatternEntity("同步", "1")))
                patternAdapter.add(CheckWrapped(PatternEntity("自定义", "3")))
                patternAdapter.notifyDataSetChanged()
            } else if(newArrDevice[0].od == "0FAA0B03"){
                patternAdapter.add(CheckWrapped(PatternEntity("自定义", "3")))
                patternAdapter.notifyDataSetChanged()
            }else {
                patternAdapter.add(CheckWrapped(PatternEntity("同步", "1")))
                patternAdapter.add(CheckWrapped(PatternEntity("切换", "2")))
                patternAdapter.add(CheckWrapped(PatternEntity("自定义", "3")))
                patternAdapter.notifyDataSetChanged()
            }
        } else {
            if (newArrGroup.isNotEmpty()){
                // An rgbw group gets custom only; any other group type gets all three options.
                if (newArrGroup[0].type.equals("rgbw")){
                    patternAdapter.add(CheckWrapped(PatternEntity("自定义", "3")))
                    patternAdapter.notifyDataSetChanged()
                }else {
                    patternAdapter.add(CheckWrapped(PatternEntity("同步", "1")))
                    patternAdapter.add(CheckWrapped(PatternEntity("切换", "2")))
                    patternAdapter.add(CheckWrapped(PatternEntity("自定义", "3")))
                    patternAdapter.notifyDataSetChanged()
                }
            }else {
                // With neither devices nor groups, all three options are offered.
                patternAdapter.add(CheckWrapped(PatternEntity("同步", "1")))
                patternAdapter.add(CheckWrapped(PatternEntity("切换", "2")))
                patternAdapter.add(CheckWrapped(PatternEntity("自定义", "3")))
                patternAdapter.notifyDataSetChanged()
            }
        }

    }

    /**
     * Sticky, so a device list posted before this activity registered still arrives. Empty lists
     * are ignored, so they never overwrite an earlier value.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(ArrDevice: ArrayList<Device>) {
        Log.d("onEvent1: ", "收到onEvent")
        if (ArrDevice.isNotEmpty()) {
            newArrDevice = ArrDevice
        }
    }


    override fun initData() {
        // Item 0 exists because every initView branch adds "3". Preselecting it also seeds
        // selectPattern, so the start button works without any tap. If item 0 is sync "1" the
        // button reads 完成 (done); otherwise it is custom and reads 下一步 (next).
        patternAdapter.getItem(0).isCheck = true
        if (patternAdapter.getItem(0).o.id == "1") {
            tv_peizhi.text = "提示:  与开关同步状态"
            tv_start.text = "完成"
        } else {
            tv_peizhi.text = "提示:  自定义设备或群组开启、关闭时的状态"
            tv_start.text = "下一步"
        }
        patternAdapter.setSelectedPosition(0)
        viewModel.selectPattern.add(patternAdapter.getItem(0).o)
    }

    override fun bindListener() {

        patternAdapter.setOnItemClickListener { _, position ->
            if (patternAdapter.selectedPosition >=0){
                patternAdapter.getItem(patternAdapter.selectedPosition).isCheck = false
                patternAdapter.notifyItemChanged(patternAdapter.selectedPosition)
                // The previously selected pattern leaves the selection; the tapped one is added
                // below.
                viewModel.selectPattern.remove(patternAdapter.getItem(patternAdapter.selectedPosition).o)
            }

            val item = patternAdapter.getItem(position)
            item.isCheck =true
            patternAdapter.notifyItemChanged(position)
            // The start button reads selectedPosition to decide which request to send.
            patternAdapter.selectedPosition =position
            viewModel.selectPattern.add(patternAdapter.getItem(position).o)
            // isCheck was just set to true, so each of these conditions depends only on the
            // pattern id.
            if (patternAdapter.getItem(position).isCheck && patternAdapter.getItem(position).o.id == "1") {
                tv_peizhi.text = "提示:  与开关同步状态"
                tv_start.text = "完成"
            } else if (patternAdapter.getItem(position).isCheck && patternAdapter.getItem(position).o.id == "2") {
                // For groups, the type picks the hint text; types other than curtain and light
                // leave the previous text unchanged.
                if (newArrDevice.isEmpty() && newArrGroup.isNotEmpty()){
                    // Only reached when newArrDevice is empty. Option "2" exists there only when
                    // newArrGroup is non-empty (non-rgbw) or both lists are empty, and in the
                    // second case this block is skipped.
                    if (newArrGroup[0].type.equals("curtain")) {
                        tv_peizhi.text = "提示:  轨道静止中(开、关切换),轨道运行中(开、停、关、停切换)"
                        tv_start.text = "完成"
                    }else if (newArrGroup[0].type.equals("light"))  {
                        tv_peizhi.text = "提示:  灯光类设备或群组,暖、冷、关状态切换"
                        tv_start.text = "完成"
                    }
                }
                // For devices, the od code picks the hint text; other od values leave the previous
                // text unchanged.
                if (newArrGroup.isEmpty() && newArrDevice.isNotEmpty()){
                    if (newArrDevice[0].od == "0FAA0E02") {
                        tv_peizhi.text = "提示:  轨道静止中(开、关切换),轨道运行中(开、停、关、停切换)"
                        tv_start.text = "完成"
                    } else if (newArrDevice[0].od == "0FAA0D02") {
                        tv_peizhi.text = "提示:  灯光类设备或群组,暖、冷、关状态切换"
                        tv_start.text = "完成"
                    } else if (newArrDevice[0].od == "0FAA0D03") {
                        tv_peizhi.text = "提示:  灯光类设备或群组,冷、微冷、关状态切换"
                        tv_start.text = "完成"
                    }
                }
            } else if (patternAdapter.getItem(position).isCheck && patternAdapter.getItem(position).o.id == "3") {
                tv_peizhi.text = "提示:  自定义设备或群组开启、关闭时的状态"
                tv_start.text = "下一步"
            }
        }


        tv_start.setOnClickListener {
            if (viewModel.selectPattern.isEmpty()){
                ToastUtils.showToast("请选择模式")
                return@setOnClickListener
            }
            // The selected item's id picks the action. "1" sends mode "sync" and "2" sends
            // "switch", both with kind "device" and the first device's id. "3" hands both lists to
            // SwitchInForActivity instead of calling the network.
            if (newArrDevice.isNotEmpty()) {
                when (patternAdapter.getItem(patternAdapter.selectedPosition).o.id) {
                    "1" -> {
                        safeLaunch(this) {
                            viewModel.switchorSyncNetWork(
                                newArrDevice[0].id,
                                device!!.id, "device", "sync"
                            ).apply {
                                // When success is false this block does nothing, so the screen
                                // stays open with no toast from here.
                                if (success) {
                                    ToastUtils.showToast(msg)
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        }

                    }

                    "2" -> {
                        safeLaunch(this) {
                            viewModel.switchorSyncNetWork(
                                newArrDevice[0].id,
                                device!!.id, "device", "switch"
                            ).apply {
                                if (success) {
                                    ToastUtils.showToast(msg)
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        }

                    }

                    "3" -> {
                        // The lists go out under the keys "newarrDevice" and "newarrGroup", which
                        // differ in case from the "newGroup" key read in initView.
                        val intent = Intent(AppHelper.context, SwitchInForActivity::class.java)
                        intent.putExtra("device", device)
                        intent.putExtra("newarrDevice", newArrDevice)
                        intent.putExtra("newarrGroup", newArrGroup)
                        startActivityForResult(intent, SWITCHINFOR)
                    }
                }
            }
            // The same dispatch for groups, sending kind "group" with the first group's id.
            if (newArrGroup.isNotEmpty()) {
                when (patternAdapter.getItem(patternAdapter.selectedPosition).o.id) {
                    "1" -> {
                        safeLaunch(this) {
                            viewModel.switchorSyncNetWork(
                                newArrGroup[0].id,
                                device!!.id, "group", "sync"
                            ).apply {
                                if (success) {
                                    ToastUtils.showToast(msg)
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        }


                    }

                    "2" -> {
                        safeLaunch(this) {
                            viewModel.switchorSyncNetWork(
                                newArrGroup[0].id,
                                device!!.id, "group", "switch"
                            ).apply {
                                if (success) {
                                    ToastUtils.showToast(msg)
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                }
                            }
                        }

                    }

                    "3" -> {
                        val intent = Intent(AppHelper.context, SwitchInForActivity::class.java)
                        intent.putExtra("device", device)
                        intent.putExtra("newarrDevice", newArrDevice)
                        intent.putExtra("newarrGroup", newArrGroup)
                        startActivityForResult(intent, SWITCHINFOR)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so the bus stops delivering events to this
        // destroyed instance.
        EventBus.getDefault().unregister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // When SwitchInForActivity reports RESULT_OK, this screen also finishes with
            // RESULT_OK, passing the success up to its own caller. Any other result leaves it
            // open.
            if (requestCode == SWITCHINFOR) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }
}
