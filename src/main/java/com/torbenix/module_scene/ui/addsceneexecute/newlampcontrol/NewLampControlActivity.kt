/*
 * Builds one or more scene execute entries for lamps from user choices and returns them to the
 * calling screen with result code 111. Target devices and a group arrive as intent extras in
 * initView. A sticky ProperGroup event then fills the view model with the action mode, edit
 * position, delay and any existing execute, and picks the starting page. A two-page ViewPager2
 * holds the control page (index 0) and the mode page (index 1). On completion, the current page
 * and viewModel.identification select one of eight builder methods: each asks LampCommand for a
 * command string, wraps it with a view model factory, stamps the delay and finishes with either an
 * "executes" list or a single "smartExecuteDevice" plus "updateIndex".
 */
package com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.control.NewLampControlFragment
import com.torbenix.module_scene.ui.addsceneexecute.newlampcontrol.mode.NewLampModeFragment
import com.torbenix.module_scene.ui.scene.executedevice.ProperGroup
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.example.penn.jz_core.command.device.LampCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_new_lamp_control.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.base.vp.SimpleVPAdapter
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.DensityUtil

/**
 * The activity registers with EventBus in onStart so the sticky ProperGroup reaches onEvent, and
 * unregisters in onDestroy; builder results depend on the view model state that onEvent and the
 * fragments fill.
 */
class NewLampControlActivity : BaseViewModelActivity<NewLampControlViewModel>() {

    /**
     * Holds the single result built by setControl, setModel, setControlGroupUpd and
     * setModelGroupUpd. Those builders overwrite it each time they run; if no branch assigns it,
     * it keeps its earlier value, which is null on first use.
     */
    var smartExecuteDevice: SmartExecuteDevice? = null
    /**
     * Scratch field reused by every builder. In the loops it is reassigned for each device before
     * being copied into that device's entry. In the mode builders it is not reassigned when
     * modeIndex is none of 1, 2 or 3, so it keeps its previous value, which is empty on first use.
     */
    var cmd: String = ""
    /**
     * Collects the entries returned under "executes" by setControlAll, setModelAll,
     * setControlGroup and setModelGroup. Nothing in this file clears it.
     */
    val executes: ArrayList<SmartExecuteDevice> = ArrayList()//执行设备列表

    /**
     * One shared LampCommand instance, obtained through getInstance, produces every command string
     * sent back in the results.
     */
    private val lampCommand: LampCommand = LampCommand.getInstance()
    /**
     * Supplies the RGB components for the breath-light mode (modeIndex 3). Nothing in this file
     * reassigns it, so the default white gives red, green and blue of 255 each.
     */
    var color = Color.WHITE// 呼吸灯数据
    override fun getLayoutId() = R.layout.activity_new_lamp_control

    override fun initView() {
        // Each extra is optional, and a missing one leaves the matching view model field
        // unchanged. "target" is a JSON array that Gson parses into the device list used by the
        // loops. "singledevice" feeds viewModel.device, and "target2" feeds viewModel.group.
        intent.getStringExtra("target")?.let { viewModel.deviceList = Gson().fromJson(it, object : TypeToken<List<Device?>?>() {}.type) }
        intent.getParcelableExtra<Device>("singledevice")?.let { viewModel.setDevice(it) }//单个设备信息
        intent.getParcelableExtra<Group>("target2")?.let { viewModel.setGroup(it) }
        // The order of this list fixes the page indices that the rest of the class relies on: 0 is
        // the control fragment and 1 is the mode fragment.
        val fragmentlist = arrayListOf<Fragment>(NewLampControlFragment.newInstance())
        fragmentlist.add(NewLampModeFragment.newInstance())
        val vpAdapter = SimpleVPAdapter(this, fragmentlist)
        vp2_smart.adapter = vpAdapter
        // A limit of 2 keeps both pages created, so either fragment's state survives switching
        // tabs.
        vp2_smart.offscreenPageLimit = 2//加载几个fragment
        // Swiping is off, so the page changes only through the tab clicks or setCurrentItem in
        // onEvent.
        vp2_smart.isUserInputEnabled = false//是否允许滑动
        // ViewPager2 keeps its pages in an internal RecyclerView as child 0. The type check skips
        // the overscroll change if that child is anything else.
        val recyclerView = vp2_smart.getChildAt(0)
        if (recyclerView is RecyclerView)
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
    }


    override fun initData() {
    }

    /**
     * Sticky delivery means the event is received even if it was posted before this activity
     * registered in onStart. The MAIN thread mode is needed because the method switches vp2_smart
     * pages.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(proper: ProperGroup) {
        // identification later picks the builder, and the update index is sent back by the
        // single-result builders so the caller knows which entry to replace.
        viewModel.setIdentification(proper.identification)
        viewModel.setUpdateIndex(proper.updateindex)//修改执行设备所在的执行设备中的位置
        viewModel.setGroup(proper.group)
        viewModel.setTimeMinute(proper.deleyTimeMinute)//设置延迟时间
        viewModel.setTimeSecond(proper.deleyTimeSecond)
        viewModel.executeDevice = proper.executeDevice
        // Prefilling happens only when an existing execute carries control actions. Otherwise the
        // view model keeps its defaults and the pager stays on page 0.
        if (viewModel.executeDevice != null && viewModel.executeDevice!!.controlParam != null && viewModel.executeDevice!!.controlParam!!.actions != null) {
            val actions = viewModel.executeDevice!!.controlParam!!.actions
            // An empty or missing model, or "control", restores the on/off and color settings and
            // opens page 0. "model" restores the mode settings and opens page 1. Any other value
            // changes no page.
            if (actions!!.model.isNullOrEmpty() || viewModel.executeDevice!!.controlParam!!.actions!!.model == "control") {
                // Only the exact string "1" counts as on; any other value, including null, sets
                // state to false.
                viewModel.setState(actions.controlState.equals("1"))
                viewModel.setNewduration(actions.duration)
                // Zero is read as unset: a brightness of 0 becomes 100 and a colorMode of 0
                // becomes 1.
                viewModel.setNewsetBrightness(if (actions.setBrightness == 0) 100 else actions.setBrightness)
                viewModel.setNewcolorMode(if (actions.colorMode == 0) 1 else actions.colorMode)
                // The three channels are replaced together only when all are zero. For example
                // (0,0,0) becomes white (255,255,255), while (0,0,10) is kept as is.
                viewModel.setNewcolorR(if (actions.colorR == 0 && actions.colorG == 0 && actions.colorB == 0) 255 else actions.colorR)
                viewModel.setNewcolorG(if (actions.colorR == 0 && actions.colorG == 0 && actions.colorB == 0) 255 else actions.colorG)
                viewModel.setNewcolorB(if (actions.colorR == 0 && actions.colorG == 0 && actions.colorB == 0) 255 else actions.colorB)
                vp2_smart.setCurrentItem(0)
            } else if (viewModel.executeDevice!!.controlParam!!.actions!!.model == "model") {
                viewModel.setNewduration(actions.duration)
                viewModel.setModeIndex(actions.modelIndex)
                vp2_smart.setCurrentItem(1)
            }
        }
    }

    override fun bindListener() {
        vp2_smart.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // The tab styling assumes tl_index has exactly two CardView children, each with a
            // TextView at index 0. 1 - position gives the other tab, so selecting 1 styles index 1
            // as active and index 0 as inactive.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // The active tab gets a 5dp elevation, a blue6 background and white text; the
                // inactive one below gets no elevation, a transparent background and black3 text.
                val city2 = tl_index.getChildAt(position) as CardView//选中的
                city2.cardElevation = DensityUtil.dp2pxF(5f)
                val citytxt2 = city2.getChildAt(0) as TextView
                val popTextColorActive2 = ResourcesCompat.getColor(citytxt2.resources, R.color.blue6, null)
                val popTextBgActive2 = ResourcesCompat.getColor(citytxt2.resources, R.color.white, null)
                citytxt2.setBackgroundColor(popTextColorActive2)
                citytxt2.setTextColor(popTextBgActive2)

                val city1 = tl_index.getChildAt(1 - position)//未选中的
                // The null check covers the case where tl_index holds fewer children than the
                // computed index needs.
                if (city1 != null) {
                    val city3 = city1 as CardView
                    city3.cardElevation = DensityUtil.dp2pxF(0f)
                    val citytxt3 = city3.getChildAt(0) as TextView
                    val popTextColor = ResourcesCompat.getColor(citytxt3.resources, android.R.color.transparent, null)//背景颜色
                    val popTextBg = ResourcesCompat.getColor(citytxt3.resources, R.color.black3, null)
                    citytxt3.setBackgroundColor(popTextColor)
                    citytxt3.setTextColor(popTextBg)
                }
            }
        })
        //TabLayout点击事件
        tl_index_1.setOnClickListener { vp2_smart.currentItem = 0 }
        // Setting currentItem triggers onPageSelected, which restyles both tabs, so the click
        // handlers need no styling of their own.
        tl_index_2.setOnClickListener { vp2_smart.currentItem = 1 }

        //完成
        tv_complete.setOnClickListener {
            // Dispatch depends on the page and on identification. Values 1 and 4 produce an
            // "executes" list. Values 2 and 3 produce a single entry with "updateIndex". Devices
            // come from deviceList for 1, viewModel.device for 2 and viewModel.group for 3 and 4.
            // An identification outside 1..4 does nothing and leaves the activity open.
            when (vp2_smart.currentItem) {
                0 -> {
                    when (viewModel.identification) {
                        1 -> {
                            setControlAll()//整个设备
                        }
                        2 -> {
                            setControl()//场景设备
                        }
                        3 -> {
                            setControlGroupUpd()//修改灯组设备
                        }
                        4 -> {
                            setControlGroup()//场景灯组
                        }
                    }
                }
                1 -> {
                    when (viewModel.identification) {
                        1 -> {
                            setModelAll()//整个设备
                        }
                        2 -> {
                            setModel()//场景设备
                        }
                        3 -> {
                            setModelGroupUpd()//修改灯组设备
                        }
                        4 -> {
                            setModelGroup()//场景灯组
                        }
                    }
                }
            }
        }
    }


    /**----------------------------------------开始漫长的命令执行--------------------------------------*/

    //setControlAll--整个设备
    private fun setControlAll() {
        safeLaunch {
            // Requires the "target" extra; a null deviceList throws here. Each device adds at most
            // one entry, and an empty list still returns an empty "executes" result.
            for (device in viewModel.deviceList!!) {
                if (viewModel.state) {
                    when (viewModel.newcolorMode) {
                        1 -> { //彩温
                            // Color path: the second argument is 1 when duration is 0 and 2
                            // otherwise, and the last is duration*2+1. Duration 3 gives 2 and 7;
                            // duration 0 gives 1 and 1.
                            cmd = lampCommand.getAdjustColorCmd(viewModel.gateway?.zigbeeMac, device.zigbeeMac, if (viewModel.newduration!! == 0) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newduration!! * 2 + 1)
                            // gateway?.zigbeeMac!! requires a gateway with a MAC and throws
                            // otherwise. Inside this branch state is true, so the state argument
                            // evaluates to 1.
                            val emptyExecuteDevice = viewModel.getEmptyExecuteDevice(device, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                            emptyExecuteDevice.cmd = cmd
                            emptyExecuteDevice.deleyTimeMinute = viewModel.timeMinute
                            emptyExecuteDevice.deleyTimeSecond = viewModel.timeSecond
                            executes.add(emptyExecuteDevice)
                        }
                        2 -> { //调光
                            // Dimming path: only the brightness goes into the command, with a
                            // fixed 1. If colorMode is neither 1 nor 2, no entry is added for this
                            // device.
                            cmd = lampCommand.getDimmingCmd(viewModel.gateway?.zigbeeMac, device.zigbeeMac, 1, viewModel.newsetBrightness)
                            val emptyExecuteDeviceColor = viewModel.getEmptyExecuteDeviceColor(device, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                            emptyExecuteDeviceColor.cmd = cmd
                            emptyExecuteDeviceColor.deleyTimeMinute = viewModel.timeMinute
                            emptyExecuteDeviceColor.deleyTimeSecond = viewModel.timeSecond
                            executes.add(emptyExecuteDeviceColor)
                        }
                    }

                } else if (!viewModel.state) {
                    //开关执行
                    cmd = if (viewModel.newduration == 0) {
                        // Off path: duration 0 uses the plain switch command with 1. A nonzero
                        // duration uses the close command with 2 and duration*2+1, for example 4
                        // gives 9.
                        lampCommand.getSwitchColorCmd(viewModel.gateway?.zigbeeMac, device.zigbeeMac, 1)
                    } else {
                        lampCommand.getSwitchCloseColorCmd(viewModel.gateway?.zigbeeMac, device.zigbeeMac, 2, viewModel.newduration!! * 2 + 1)
                    }
                    // This overload carries no color data, and the state argument evaluates to 2
                    // here.
                    val emptyExecuteDevice = viewModel.getEmptyExecuteDevice(device, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newduration)
                    emptyExecuteDevice.cmd = cmd
                    emptyExecuteDevice.deleyTimeMinute = viewModel.timeMinute
                    emptyExecuteDevice.deleyTimeSecond = viewModel.timeSecond
                    executes.add(emptyExecuteDevice)
                }
            }
            val data = Intent()
            data.putParcelableArrayListExtra("executes", executes)
            // The caller reads the result under code 111 and either the "executes" key or the
            // "smartExecuteDevice" and "updateIndex" keys.
            setResult(111, data)
            finish()
        }
    }

    //设置灯设备--场景
    private fun setControl() {
        // Same branching as setControlAll, but for the single viewModel.device. When state is true
        // and colorMode is neither 1 nor 2, smartExecuteDevice is not reassigned and its earlier
        // value is sent.
        safeLaunch {
            if (viewModel.state) {
                when (viewModel.newcolorMode) {
                    1 -> {//彩温
                        cmd = lampCommand.getAdjustColorCmd(viewModel.gateway?.zigbeeMac, viewModel.device!!.zigbeeMac, if (viewModel.newduration!! == 0) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newduration!! * 2 + 1)
                        smartExecuteDevice = viewModel.getEmptyExecuteDevice(viewModel.device!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                        smartExecuteDevice!!.cmd = cmd
                        smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
                        smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
                    }
                    2 -> {
                        cmd = lampCommand.getDimmingCmd(viewModel.gateway?.zigbeeMac, viewModel.device!!.zigbeeMac, 1, viewModel.newsetBrightness)
                        smartExecuteDevice = viewModel.getEmptyExecuteDeviceColor(viewModel.device!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                        smartExecuteDevice!!.cmd = cmd
                        smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
                        smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
                    }
                }
            } else if (!viewModel.state) {
                cmd = if (viewModel.newduration == 0) {//开关执行
                    lampCommand.getSwitchColorCmd(viewModel.gateway?.zigbeeMac, viewModel.device!!.zigbeeMac, 1)
                } else {
                    lampCommand.getSwitchCloseColorCmd(viewModel.gateway?.zigbeeMac, viewModel.device!!.zigbeeMac, 2, viewModel.newduration!! * 2 + 1)
                }
                smartExecuteDevice = viewModel.getEmptyExecuteDevice(viewModel.device!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newduration)
                smartExecuteDevice!!.cmd = cmd
                smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
                smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
            }
            val data = Intent()
            data.putExtra("smartExecuteDevice", smartExecuteDevice)
            // updateIndex comes from the ProperGroup event and lets the caller replace the entry
            // at that position instead of appending.
            data.putExtra("updateIndex", viewModel.updateIndex)
            setResult(111, data)
            finish()
        }
    }

    //模式整个设备
    private fun setModelAll() {
        safeLaunch {
            for (device in viewModel.deviceList!!) {
                // Modes 1 and 2 go straight to the mode command. Mode 3 sends the breath-light
                // command with the RGB components of color, which gives 255,255,255 for the
                // default white.
                when (viewModel.modeIndex) {
                    1, 2 -> {
                        cmd = lampCommand.getModeCmd(viewModel.gateway?.zigbeeMac, device.zigbeeMac, viewModel.modeIndex!!)
                    }
                    3 -> {//呼吸灯
                        cmd = lampCommand.getBreathLightCmd(viewModel.gateway?.zigbeeMac, device.zigbeeMac, Color.red(color), Color.green(color), Color.blue(color))
                    }
                }
                // Every mode entry is built with state 1 and carries modeName and modeIndex,
                // whatever the current on/off state.
                val emptyExecuteDevice = viewModel.getEmptyExecuteDevice(device, viewModel.gateway?.zigbeeMac!!, 1, viewModel.modeName, viewModel.modeIndex)
                emptyExecuteDevice.cmd = cmd
                emptyExecuteDevice.deleyTimeMinute = viewModel.timeMinute
                emptyExecuteDevice.deleyTimeSecond = viewModel.timeSecond
                executes.add(emptyExecuteDevice)
            }
            val data = Intent()
            data.putParcelableArrayListExtra("executes", executes)
            setResult(111, data)
            finish()
        }
    }

    //修改灯组
    private fun setControlGroupUpd() {
        // Mirrors setControl, but addresses the group by its code through the group variants of
        // each command and factory, and returns a single entry with updateIndex.
        safeLaunch {
            if (viewModel.state) {
                when (viewModel.newcolorMode) {
                    1 -> {//彩温
                        cmd = lampCommand.getAdjustColorGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, if (viewModel.newduration!! == 0) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newduration!! * 2 + 1)
                        smartExecuteDevice = viewModel.getEmptyExecuteGroup(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                        smartExecuteDevice!!.cmd = cmd
                        smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
                        smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
                    }
                    2 -> {
                        cmd = lampCommand.getDimmingGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, 1, viewModel.newsetBrightness)
                        smartExecuteDevice = viewModel.getEmptyExecuteGroupColor(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                        smartExecuteDevice!!.cmd = cmd
                        smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
                        smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
                    }
                }
            } else if (!viewModel.state) {
                cmd = if (viewModel.newduration == 0) {//开关执行
                    lampCommand.getSwitchColorGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, 1)
                } else {
                    lampCommand.getSwitchCloseColorGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, 2, viewModel.newduration!! * 2 + 1)
                }
                smartExecuteDevice = viewModel.getEmptyExecuteGroup(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newduration)
                smartExecuteDevice!!.cmd = cmd
                smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
                smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
            }
            val data = Intent()
            data.putExtra("smartExecuteDevice", smartExecuteDevice)
            data.putExtra("updateIndex", viewModel.updateIndex)
            setResult(111, data)
            finish()
        }
    }

    //灯组
    private fun setControlGroup() {
        // Same command logic as setControlGroupUpd, but the entry is appended to executes and
        // returned as a list under "executes". That list gains at most one element per run.
        safeLaunch {
            if (viewModel.state) {
                when (viewModel.newcolorMode) {
                    1 -> {//彩温
                        cmd = lampCommand.getAdjustColorGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, if (viewModel.newduration!! == 0) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newduration!! * 2 + 1)
                        val emptyExecuteGroup = viewModel.getEmptyExecuteGroup(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorR!!, viewModel.newcolorG!!, viewModel.newcolorB!!, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                        emptyExecuteGroup.cmd = cmd
                        emptyExecuteGroup.deleyTimeMinute = viewModel.timeMinute
                        emptyExecuteGroup.deleyTimeSecond = viewModel.timeSecond
                        executes.add(emptyExecuteGroup)
                    }
                    2 -> {
                        cmd = lampCommand.getDimmingGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, 1, viewModel.newsetBrightness)
                        val emptyExecuteGroupColor = viewModel.getEmptyExecuteGroupColor(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newcolorMode!!, viewModel.newsetBrightness, viewModel.newduration)
                        emptyExecuteGroupColor.cmd = cmd
                        emptyExecuteGroupColor.deleyTimeMinute = viewModel.timeMinute
                        emptyExecuteGroupColor.deleyTimeSecond = viewModel.timeSecond
                        executes.add(emptyExecuteGroupColor)
                    }
                }
            } else if (!viewModel.state) {
                cmd = if (viewModel.newduration == 0) {//开关执行
                    lampCommand.getSwitchColorGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, 1)
                } else {
                    lampCommand.getSwitchCloseColorGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, 2, viewModel.newduration!! * 2 + 1)
                }
                val emptyExecuteGroup = viewModel.getEmptyExecuteGroup(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, if (viewModel.state) 1 else 2, viewModel.newduration)
                emptyExecuteGroup.cmd = cmd
                emptyExecuteGroup.deleyTimeMinute = viewModel.timeMinute
                emptyExecuteGroup.deleyTimeSecond = viewModel.timeSecond
                executes.add(emptyExecuteGroup)
            }
            val data = Intent()
            data.putParcelableArrayListExtra("executes", executes)
            setResult(111, data)
            finish()
        }
    }

    //模式单个
    private fun setModel() {
        // viewModel.device is force-unwrapped only inside the mode 1–3 branches; for other
        // modeIndex values it is passed to the factory as is.
        safeLaunch {
            when (viewModel.modeIndex) {
                1, 2 -> {
                    cmd = lampCommand.getModeCmd(viewModel.gateway?.zigbeeMac, viewModel.device!!.zigbeeMac, viewModel.modeIndex!!)
                }
                3 -> {
                    cmd = lampCommand.getBreathLightCmd(viewModel.gateway?.zigbeeMac, viewModel.device!!.zigbeeMac, Color.red(color), Color.green(color), Color.blue(color))
                }
            }
            smartExecuteDevice = viewModel.getEmptyExecuteDevice(viewModel.device, viewModel.gateway?.zigbeeMac!!, 1, viewModel.modeName, viewModel.modeIndex)
            smartExecuteDevice!!.cmd = cmd
            smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
            smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
            val data = Intent()
            data.putExtra("smartExecuteDevice", smartExecuteDevice)
            data.putExtra("updateIndex", viewModel.updateIndex)
            setResult(111, data)
            finish()
        }
    }

    //修改灯组--模式
    private fun setModelGroupUpd() {
        // Group counterpart of setModel: it uses the group mode and breath-light commands keyed by
        // group.code and returns a single entry with updateIndex.
        safeLaunch {
            when (viewModel.modeIndex) {
                1, 2 -> {
                    cmd = lampCommand.getModeGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, viewModel.modeIndex!!)
                }
                3 -> {
                    cmd = lampCommand.getBreathLightGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, Color.red(color), Color.green(color), Color.blue(color))
                }
            }
            smartExecuteDevice = viewModel.getEmptyExecuteGroup(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, 1, viewModel.modeName, viewModel.modeIndex)
            smartExecuteDevice!!.cmd = cmd
            smartExecuteDevice!!.deleyTimeMinute = viewModel.timeMinute
            smartExecuteDevice!!.deleyTimeSecond = viewModel.timeSecond
            val data = Intent()
            data.putExtra("smartExecuteDevice", smartExecuteDevice)
            data.putExtra("updateIndex", viewModel.updateIndex)
            setResult(111, data)
            finish()
        }
    }

    //灯组--模式
    private fun setModelGroup() {
        // Same commands as setModelGroupUpd, but the single group entry is appended to executes
        // and returned under "executes".
        safeLaunch {
            when (viewModel.modeIndex) {
                1, 2 -> {
                    cmd = lampCommand.getModeGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, viewModel.modeIndex!!)
                }
                3 -> {
                    cmd = lampCommand.getBreathLightGroupCmd(viewModel.gateway?.zigbeeMac, viewModel.group!!.code, Color.red(color), Color.green(color), Color.blue(color))
                }
            }
            val emptyExecuteGroup = viewModel.getEmptyExecuteGroup(viewModel.group!!, viewModel.gateway?.zigbeeMac!!, 1, viewModel.modeName, viewModel.modeIndex)
            emptyExecuteGroup.cmd = cmd
            emptyExecuteGroup.deleyTimeMinute = viewModel.timeMinute
            emptyExecuteGroup.deleyTimeSecond = viewModel.timeSecond
            executes.add(emptyExecuteGroup)
            val data = Intent()
            data.putParcelableArrayListExtra("executes", executes)
            setResult(111, data)
            finish()
        }
    }

    /**------------------------------------漫长的命令执行完了---------------------------------------*/

    override fun onDestroy() {
        super.onDestroy()
        // The check avoids unregistering when registration never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if an object registers twice, so the check lets onStart run again after
        // a stop without error. Registering here is what delivers the sticky ProperGroup to
        // onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }
}
