/*
 * Builds scene actions for two-color-temperature lights: either a direct control (on/off state,
 * duration, brightness, color temperature) or a mode choice, picked on one of two ViewPager2
 * pages. Targets arrive as intent extras, and a sticky EventBus ProperGroup event brings any
 * existing action, the delay, an update index and an identification code. On the complete button,
 * the current page and the identification code select one of eight builders. Each builder gets a
 * command string from a command singleton, wraps it in a SmartExecuteDevice with the delay, and
 * returns it with result code 111. The EventBus subscription lasts from onStart to onDestroy,
 * which is how the sticky event reaches onEvent.
 */
package com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature

import android.content.Intent
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.control.ControlFragment
import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.type.SelectTypeFragment
import com.torbenix.module_scene.ui.scene.executedevice.ProperGroup
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.example.penn.jz_core.command.device.TwoColorTemperatureCommand
import com.example.penn.jz_core.command.scene.GroupCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_two_color_temperature.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil
import pers.dpal.common.util.ToastUtils

class TwoColorTemperatureActivity :
    BaseViewModelActivity<TwoColorTemperatureViewModel>() {
    /**
     * Holds the single action built by the builders that return one item under
     * "smartExecuteDevice" (identification 2 and 3) just before it is put into the result intent.
     */
    var smartExecuteDevice: SmartExecuteDevice? = null
    /**
     * The last command string built; inside the multi-device loops it is overwritten for each
     * device before being copied into that device's action.
     */
    var cmd = ""
    /**
     * Collects the actions returned under the "executes" key by the list-returning builders
     * (identification 1 and 4).
     */
    val executes: ArrayList<SmartExecuteDevice> = ArrayList()
    val command: TwoColorTemperatureCommand = TwoColorTemperatureCommand.getInstance()
    private val groupCommand: GroupCommand = GroupCommand.getInstance()

    override fun getLayoutId() = R.layout.activity_two_color_temperature

    override fun initView() {
        // Gson needs the anonymous TypeToken subclass to keep the generic List<Device> type; if
        // the "target" extra is absent, deviceList keeps its previous value.
        intent.getStringExtra("target")
            ?.let { viewModel.deviceList = Gson().fromJson(it, object : TypeToken<List<Device>>() {}.type) }
        intent.getParcelableExtra<Group>("target2")?.let { viewModel.group = it }
        intent.getParcelableExtra<Device>("singledevice")?.let { viewModel.device = it }

        // Page order matters: index 0 is the control page and index 1 is the mode page, and both
        // onEvent and the complete button rely on these indices.
        val fragments = arrayListOf<Fragment>(
            ControlFragment.newInstance(), SelectTypeFragment.newInstance()
        )
        val vpAdapter = SimpleVPAdapter(this,fragments)
        vp2_smart.adapter = vpAdapter
        // A limit of 2 covers both pages, so neither page is destroyed while the other is shown.
        vp2_smart.offscreenPageLimit = 2
        // Swiping is disabled, so pages change only through the tab clicks or onEvent.
        vp2_smart.isUserInputEnabled = false
        (vp2_smart.getChildAt(0) as? RecyclerView)?.apply {
            overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        }
    }

    /**
     * Because the subscription is sticky, an event posted before onStart registers the activity is
     * still delivered, and it runs on the main thread, so it may touch vp2_smart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(proper: ProperGroup) {
        viewModel.identification = proper.identification
        viewModel.updateIndex = proper.updateindex
        viewModel.group = proper.group
        viewModel.timeMinute = proper.deleyTimeMinute
        viewModel.timeSecond = proper.deleyTimeSecond
        viewModel.executeDevice = proper.executeDevice
        // If the existing action has no actions block, the view model keeps its current values and
        // the pager stays on page 0.
        if (viewModel.executeDevice?.controlParam?.actions != null) {
            // A null, empty or "control" model is treated as a control action and opens page 0.
            if (viewModel.executeDevice!!.controlParam!!.actions!!.model.isNullOrEmpty() || viewModel.executeDevice!!.controlParam!!.actions!!.model == "control") {
                // Only the string "1" counts as on; for example, "0" or "2" sets state to false.
                viewModel.state = viewModel.executeDevice?.controlParam!!.actions!!.controlState!! == "1"
                // A missing duration, brightness or color temperature falls back to 0.
                viewModel.newoption =
                    viewModel.executeDevice?.controlParam!!.actions!!.duration ?: 0
                viewModel.newsetBrightness =
                    viewModel.executeDevice?.controlParam!!.actions!!.setBrightness ?: 0
                viewModel.newsetColorTemperature =
                    viewModel.executeDevice?.controlParam!!.actions!!.setColorTemperature ?: 0
                vp2_smart.currentItem =0
            } else if (viewModel.executeDevice!!.controlParam!!.actions!!.model == "model") {
                viewModel.modeDuration =
                    viewModel.executeDevice?.controlParam!!.actions!!.duration ?: 0
                viewModel.modeindex =
                    viewModel.executeDevice?.controlParam!!.actions!!.modelIndex ?: 0
                vp2_smart.currentItem = 1
            }
        }
    }

    override fun bindListener() {
        vp2_smart.registerOnPageChangeCallback(object :ViewPager2.OnPageChangeCallback(){
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Highlights the selected tab: each child of tl_index is a CardView whose first
                // child is a TextView, which is raised to 5dp with a blue6 background and white
                // text.
                tl_index.getChildAt(position).let {
                    (it as CardView).cardElevation = DensityUtil.dp2pxF(5F)
                    (it.getChildAt(0) as TextView).let { tv ->
                        tv.setBackgroundColor(
                            ResourcesCompat.getColor(tv.resources, R.color.blue6, null)
                        )
                        tv.setTextColor(
                            ResourcesCompat.getColor(tv.resources, R.color.white, null)
                        )
                    }
                }
                // With two pages, 1 - position is the other tab (0 gives 1, 1 gives 0), which is
                // flattened and reset to a transparent background with black3 text; ?.let skips it
                // if that child is missing.
                tl_index.getChildAt(1 - position)?.let {
                    (it as CardView).cardElevation = DensityUtil.dp2pxF(0F)
                    (it.getChildAt(0) as TextView).let { tv ->
                        tv.setBackgroundColor(
                            ResourcesCompat.getColor(tv.resources, android.R.color.transparent, null)
                        )
                        tv.setTextColor(
                            ResourcesCompat.getColor(tv.resources, R.color.black3, null)
                        )
                    }
                }
            }
        })

        //点击事件
        tl_index_1.setOnClickListener {
            vp2_smart.currentItem = 0
        }
        tl_index_2.setOnClickListener {
            vp2_smart.currentItem = 1
        }
        //完成按钮
        tv_complete.setOnClickListener {
            // Page 0 builds a control action. The identification code picks the target: 1 multiple
            // devices, 2 single device, 3 multiGroup, 4 monoGroupGroup. Any other code does
            // nothing and the activity stays open.
            when (vp2_smart.currentItem) {
                0 -> {
                    when (viewModel.identification) {
                        1 -> multipleDevices()
                        2 -> singleDevice()
                        3 -> multiGroup()
                        4 -> monoGroupGroup()
                    }
                }
                1 -> {
                    // modeindex 0 means no mode is selected, so a toast is shown and nothing is
                    // returned.
                    if (viewModel.modeindex == 0) {
                        ToastUtils.showToast("请选择模式!")
                    } else {

                        when (viewModel.identification) {
                            1 -> multipleDevicesModel()
                            2 -> singleDeviceModel()
                            3 -> multiGroupModel()
                            4 -> monoGroupGroupModel()
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs inside safeLaunch, and the result is set only after the loop, so every device in
     * deviceList is included before finish.
     */
    private fun multipleDevices() {
        safeLaunch {
            for (device in viewModel.deviceList!!) {
                // Each device looks up its own gateway by gatewayId, unlike the single-target
                // builders, which all use viewModel.gateway.
                val gateway = viewModel.fetchGatwaymac(device.gatewayId!!)
                cmd = command.getSwitchTemperOrCmd(
                    gateway!!.zigbeeMac, device.zigbeeMac,
                    viewModel.state, viewModel.newoption, viewModel.newsetBrightness,
                    viewModel.newsetColorTemperature
                )
                // The boolean state is stored as 1 for on and 2 for off.
                val smartExecuteDevice = viewModel.getEmptyExecuteDevice(
                    device, if (viewModel.state) 1 else 2,
                    viewModel.newoption, viewModel.newsetBrightness, viewModel.newsetColorTemperature
                )
                smartExecuteDevice.cmd = cmd
                smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
                smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
                executes.add(smartExecuteDevice)
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("executes", executes)
            setResult(111, intent)
            finish()
        }
    }

    /**
     * Returns a single action under "smartExecuteDevice" together with the updateIndex received in
     * onEvent.
     */
    private fun singleDevice() {
        cmd = command.getSwitchTemperOrCmd(
            viewModel.gateway!!.zigbeeMac, viewModel.device!!.zigbeeMac,
            viewModel.state, viewModel.newoption, viewModel.newsetBrightness,
            viewModel.newsetColorTemperature
        )
        val smartExecuteDevice = viewModel.getEmptyExecuteDevice(
            viewModel.device, if (viewModel.state) 1 else 2,
            viewModel.newoption, viewModel.newsetBrightness, viewModel.newsetColorTemperature
        )
        smartExecuteDevice.cmd = cmd
        smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
        smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
        this.smartExecuteDevice = smartExecuteDevice
        val intent = Intent()
        intent.putExtra("smartExecuteDevice", this.smartExecuteDevice)
        intent.putExtra("updateIndex", viewModel.updateIndex)
        setResult(111, intent)
        finish()
    }

    /**
     * For identification 4, builds a group command from the group code and returns it as a
     * one-element "executes" list, without updateIndex.
     */
    private fun monoGroupGroup() {
        cmd = groupCommand.getSwitchGroupOrCmd(
            viewModel.gateway!!.zigbeeMac, viewModel.group!!.code,
            viewModel.state, viewModel.newoption, viewModel.newsetBrightness,
            viewModel.newsetColorTemperature
        )
        val smartExecuteDevice = viewModel.getEmptyExecuteGroup(
            viewModel.group!!, if (viewModel.state) 1 else 2,
            viewModel.newoption, viewModel.newsetBrightness, viewModel.newsetColorTemperature
        )
        smartExecuteDevice.cmd = cmd
        smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
        smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
        executes.add(smartExecuteDevice)
        val intent = Intent()
        intent.putParcelableArrayListExtra("executes", executes)
        setResult(111, intent)
        finish()
    }

    /**
     * For identification 3, builds the same group command as monoGroupGroup, but returns it as a
     * single item with updateIndex.
     */
    private fun multiGroup() {
        cmd = groupCommand.getSwitchGroupOrCmd(
            viewModel.gateway!!.zigbeeMac, viewModel.group!!.code,
            viewModel.state, viewModel.newoption, viewModel.newsetBrightness,
            viewModel.newsetColorTemperature
        )
        val smartExecuteDevice = viewModel.getEmptyExecuteGroup(
            viewModel.group!!, if (viewModel.state) 1 else 2,
            viewModel.newoption, viewModel.newsetBrightness, viewModel.newsetColorTemperature
        )
        smartExecuteDevice.cmd = cmd
        smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
        smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
        this.smartExecuteDevice = smartExecuteDevice
        val intent = Intent()
        intent.putExtra("smartExecuteDevice", this.smartExecuteDevice)
        intent.putExtra("updateIndex", viewModel.updateIndex)
        setResult(111, intent)
        finish()
    }

    /**
     * The mode builders send only modeindex and modeDuration in the command; brightness and color
     * temperature are not used, although the on/off state and modeName still go into the action.
     */
    private fun multipleDevicesModel() {
        safeLaunch {
            for (device in viewModel.deviceList!!) {
                val gateway = viewModel.fetchGatwaymac(device.gatewayId!!)
                cmd = command.getSwitchModel(
                    gateway!!.zigbeeMac, device.zigbeeMac, viewModel.modeindex,
                    viewModel.modeDuration
                )
                val smartExecuteDevice = viewModel.getEmptyExecuteDeviceModel(
                    device, if (viewModel.state) 1 else 2, viewModel.modeName,
                    viewModel.modeindex, viewModel.modeDuration
                )
                smartExecuteDevice.cmd = cmd
                smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
                smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
                executes.add(smartExecuteDevice)
            }
            val intent = Intent()
            intent.putParcelableArrayListExtra("executes", executes)
            setResult(111, intent)
            finish()
        }
    }

    /**
     * Mode counterpart of singleDevice: it uses the shared gateway and device and returns one item
     * plus updateIndex.
     */
    private fun singleDeviceModel() {
        cmd = command.getSwitchModel(
            viewModel.gateway!!.zigbeeMac, viewModel.device!!.zigbeeMac, viewModel.modeindex,
            viewModel.modeDuration
        )
        val smartExecuteDevice = viewModel.getEmptyExecuteDeviceModel(
            viewModel.device, if (viewModel.state) 1 else 2,
            viewModel.modeName, viewModel.modeindex, viewModel.modeDuration
        )
        smartExecuteDevice.cmd = cmd
        smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
        smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
        this.smartExecuteDevice = smartExecuteDevice
        val intent = Intent()
        intent.putExtra("smartExecuteDevice", this.smartExecuteDevice)
        intent.putExtra("updateIndex", viewModel.updateIndex)
        setResult(111, intent)
        finish()
    }

    /**
     * Mode counterpart of monoGroupGroup: it returns the group action inside the "executes" list.
     */
    private fun monoGroupGroupModel() {
        cmd = groupCommand.getSwitchModel(
            viewModel.gateway!!.zigbeeMac, viewModel.group!!.code, viewModel.modeindex,
            viewModel.modeDuration
        )
        val smartExecuteDevice = viewModel.getEmptyExecuteGroupModel(
            viewModel.group!!, if (viewModel.state) 1 else 2, viewModel.modeName,
            viewModel.modeindex, viewModel.modeDuration
        )
        smartExecuteDevice.cmd = cmd
        smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
        smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
        executes.add(smartExecuteDevice)
        val intent = Intent()
        intent.putParcelableArrayListExtra("executes", executes)
        setResult(111, intent)
        finish()
    }

    /**
     * Mode counterpart of multiGroup: it returns one group action plus updateIndex.
     */
    private fun multiGroupModel() {
        cmd = groupCommand.getSwitchModel(
            viewModel.gateway!!.zigbeeMac, viewModel.group!!.code, viewModel.modeindex,
            viewModel.modeDuration
        )
        val smartExecuteDevice = viewModel.getEmptyExecuteGroupModel(
            viewModel.group!!, if (viewModel.state) 1 else 2, viewModel.modeName,
            viewModel.modeindex, viewModel.modeDuration
        )
        smartExecuteDevice.cmd = cmd
        smartExecuteDevice.deleyTimeMinute = viewModel.timeMinute
        smartExecuteDevice.deleyTimeSecond = viewModel.timeSecond
        this.smartExecuteDevice = smartExecuteDevice
        val intent = Intent()
        intent.putExtra("smartExecuteDevice", this.smartExecuteDevice)
        intent.putExtra("updateIndex", viewModel.updateIndex)
        setResult(111, intent)
        finish()
    }


    /**
     * Nothing is loaded here; state comes from the intent extras in initView and from the sticky
     * event.
     */
    override fun initData() {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only in onDestroy, so the activity still receives events while stopped in
        // the background.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // The isRegistered check keeps repeated onStart calls, for example after returning from
        // the background, from registering twice, which EventBus would reject.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

}
