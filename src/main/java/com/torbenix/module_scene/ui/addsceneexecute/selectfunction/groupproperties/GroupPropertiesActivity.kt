/*
 * Lets the user pick a gear level (0–5), a brightness and a color temperature, then turns them
 * into command strings and SmartExecuteDevice entries that it returns to the caller with result
 * code 111. Input arrives two ways. The intent carries a JSON device list, a single device and a
 * group. A sticky ProperGroup event supplies identification, state, updateIndex, group and the
 * delay times. In initView the activity registers with EventBus before reading the extras, and
 * onDestroy unregisters it. When "complete" is tapped, identification chooses how the entry is
 * built: per device for the list (1), for the single device (2), or for the group (3 and 4).
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunction.groupproperties

import com.torbenix.module_scene.ui.addsceneexecute.twocolortemperature.TwoColorTemperatureViewModel
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import com.torbenix.module_scene.R
import com.torbenix.module_scene.dialog.SelectOptionsDialog
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.scene.executedevice.ProperGroup
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_scene.db.entity.Group
import com.example.penn.jz_core.command.device.TwoColorTemperatureCommand
import com.example.penn.jz_core.command.scene.GroupCommand
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.widget.itemview.SimpleItem2View

/**
 * The screen's view model drives the completion handler. It supplies gateway lookup and builds the
 * execute entries through fetchGatwaymac, gateway, getEmptyExecuteDevice and getEmptyExecuteGroup.
 */
class GroupPropertiesActivity : BaseViewModelActivity<TwoColorTemperatureViewModel>() {



    var device: Device? = null
    var deviceList: List<Device>? = null
    var group: Group? = null

    /**
     * Gear level chosen in the dialog. It stays 0 until a choice is made, which matches the "0档"
     * label set in initView.
     */
    var newoption = 0

    var smartExecuteDevice: SmartExecuteDevice?=null

    /**
     * Comes from the ProperGroup event. It goes into the command as is, and becomes 1 when true or
     * 2 when false for the execute entry.
     */
    var state  = false

    var timeMinute: String?=null

    var timeSecond: String?=null

    /**
     * Picks the completion branch. A value outside 1–4, including the default 0, matches no
     * branch, so tapping complete then does nothing.
     */
    var identification :Int?=0

    /**
     * Starts at 1 and only changes when the brightness slider moves, so an untouched slider sends
     * 1.
     */
    var newsetBrightness = 1

    var newsetColorTemperature = 1

    var cmd:String=""

    /**
     * Branches 1 and 4 collect entries here and return the whole list under the "executes" extra.
     */
    val executes: ArrayList<SmartExecuteDevice> = arrayListOf()

    /**
     * Returned beside the single entry in branches 2 and 3, so the caller can tell which position
     * the entry belongs to.
     */
    var updateIndex: Int?=0

    var newdevice:String=""

    override fun getLayoutId(): Int {
        return R.layout.activity_group_properties
    }


    /**
     * The isRegistered checks keep register and unregister paired, since EventBus rejects a second
     * register or an unregister of an unknown subscriber.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
    }



    override fun initView() {
        // The handler is sticky, so registering here delivers the last posted ProperGroup at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        findViewById<SimpleItem2View>(R.id.item_group_gear).setContent("0档")

        // A missing extra falls back to an empty string before the JSON is parsed into deviceList.
        newdevice = intent.getStringExtra("device")?: ""
        device = intent.getParcelableExtra("singledevice")
        deviceList = Gson().fromJson(newdevice, object :
            TypeToken<List<Device>>() {}.type)
        group = intent.getParcelableExtra<Group>("group")

    }

    override fun initData() {
        // This only acts when the list holds exactly one device. A longer list leaves the ll_sewen
        // row as the layout defines it.
        if (!deviceList.isNullOrEmpty()&&deviceList!!.size<=1){
            if (deviceList!![0].od2.equals("0FAA0D03")){
                findViewById<LinearLayout>(R.id.ll_sewen).visibility=View.GONE
            }else if (deviceList!![0].od2.equals("0FAA0D02")){
                findViewById<LinearLayout>(R.id.ll_sewen).visibility=View.VISIBLE
            }
        }

        // For identification 2 the single device decides instead. Because this check comes after
        // the list check, it overrides that result.
        if (identification==2){
            if (device?.od2.equals("0FAA0D03")){
                findViewById<LinearLayout>(R.id.ll_sewen).visibility=View.GONE
            }else if (device?.od2.equals("0FAA0D02")){
                findViewById<LinearLayout>(R.id.ll_sewen).visibility=View.VISIBLE
            }
        }

    }

    /**
     * Because the subscription is sticky, these fields are filled even when the event was posted
     * before this screen opened.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(proper: ProperGroup) {
        identification = proper.identification
        updateIndex =proper.updateindex
        state = proper.state
        group = proper.group
        timeMinute = proper.deleyTimeMinute
        timeSecond = proper.deleyTimeSecond
    }

    override fun bindListener() {
        findViewById<AppCompatSeekBar>(R.id.bv_brightness).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // The label shows the raw slider progress with a percent sign, so progress 40
                // reads "40%".
                findViewById<TextView>(R.id.tv_brightness).text = seekBar?.progress.toString()+"%"
                newsetBrightness = seekBar!!.progress

            }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })
        findViewById<AppCompatSeekBar>(R.id.bv_color_temp).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                findViewById<TextView>(R.id.tv_temperature).text = seekBar?.progress.toString()+"%"
                // Same handling as brightness: the raw progress is stored unchanged, with 1 as the
                // value until the slider moves.
                newsetColorTemperature = seekBar!!.progress
                                          }
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

                                                   }
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }
        })


        findViewById<SimpleItem2View>(R.id.item_group_gear).setOnClickListener {
            // The gear row opens the level picker, which sets newoption and the row's label.
            showSelectGatewayStateDialog()
        }
        findViewById<TextView>(R.id.tv_complete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val twoColorTemperatureCommandInstance = TwoColorTemperatureCommand.getInstance()
                val groupCommandInstance = GroupCommand.getInstance()
                when(identification){
                    1 ->{
                        // The list branch runs in a coroutine. Setting the result and finishing
                        // happen only after the loop has built an entry for every device.
                        safeLaunch {
                        for (i in deviceList!!){
                            // The gateway is looked up per device by its gatewayId, so devices in
                            // one list can use different gateways.
                            val gateway = viewModel.fetchGatwaymac(i.gatewayId!!)
                            // cmd is overwritten on each pass, and each device's command is copied
                            // into its own entry right below.
                            cmd = twoColorTemperatureCommandInstance.getSwitchTemperOrCmd(gateway!!.zigbeeMac, i.zigbeeMac, state, newoption, newsetBrightness, newsetColorTemperature)
                            // State maps to 1 when true and 2 when false. For example, state true
                            // with gear 3, brightness 50 and temperature 20 yields an entry built
                            // from (device, 1, 3, 50, 20).
                            val emptyExecuteDevice = viewModel.getEmptyExecuteDevice(
                                i, if (state) {
                                    1
                                } else {
                                    2
                                }, newoption, newsetBrightness, newsetColorTemperature)
                            emptyExecuteDevice.cmd = cmd
                            emptyExecuteDevice.deleyTimeMinute = timeMinute
                            emptyExecuteDevice.deleyTimeSecond = timeSecond
                            executes.add(emptyExecuteDevice)
                        }
                        val intent = Intent()
                        intent.putParcelableArrayListExtra("executes",executes)
                        // All four branches use result code 111. The caller tells them apart by
                        // the extras: "executes" for branches 1 and 4, or "smartExecuteDevice" and
                        // "updateIndex" for branches 2 and 3.
                        setResult(111, intent)
                        finish()
                             }
                    }
                    2 ->{
                        // Unlike branch 1, this uses the view model's gateway instead of looking
                        // one up for the device.
                        cmd = twoColorTemperatureCommandInstance.getSwitchTemperOrCmd(viewModel.gateway!!.zigbeeMac, device!!.zigbeeMac, state, newoption, newsetBrightness, newsetColorTemperature)
                        smartExecuteDevice = viewModel.getEmptyExecuteDevice(
                            device, if (state) {
                                1
                            } else {
                                2
                            }, newoption, newsetBrightness, newsetColorTemperature)
                        smartExecuteDevice?.cmd = cmd
                        smartExecuteDevice?.deleyTimeMinute = timeMinute
                        smartExecuteDevice?.deleyTimeSecond = timeSecond
                        val intent = Intent()
                        intent.putExtra("smartExecuteDevice",smartExecuteDevice)
                        intent.putExtra("updateIndex",updateIndex)
                        setResult(111, intent)
                        finish()

                    }
                    3 ->{
                        // Group branches address the group by its code rather than a device mac,
                        // with the same gear, brightness and temperature values.
                        cmd = groupCommandInstance.getSwitchGroupOrCmd(viewModel.gateway!!.zigbeeMac, group!!.code, state, newoption, newsetBrightness, newsetColorTemperature)
                        smartExecuteDevice = viewModel.getEmptyExecuteGroup(group!!, if (state) {
                            1
                        } else {
                            2
                        }, newoption, newsetBrightness, newsetColorTemperature)
                        smartExecuteDevice?.cmd = cmd
                        smartExecuteDevice?.deleyTimeMinute = timeMinute
                        smartExecuteDevice?.deleyTimeSecond = timeSecond
                        val intent = Intent()
                        intent.putExtra("smartExecuteDevice",smartExecuteDevice)
                        intent.putExtra("updateIndex",updateIndex)
                        setResult(111, intent)
                        finish()
                    }
                    4 ->{
                        // Builds the same command and entry as branch 3, but appends the entry to
                        // executes and returns the list without updateIndex.
                        cmd = groupCommandInstance.getSwitchGroupOrCmd(viewModel.gateway!!.zigbeeMac, group!!.code, state, newoption, newsetBrightness, newsetColorTemperature)
                        val emptyExecuteGroup = viewModel.getEmptyExecuteGroup(group!!, if (state) {
                            1
                        } else {
                            2
                        }, newoption, newsetBrightness, newsetColorTemperature)
                        emptyExecuteGroup.cmd = cmd
                        emptyExecuteGroup.deleyTimeMinute = timeMinute
                        emptyExecuteGroup.deleyTimeSecond = timeSecond
                        executes.add(emptyExecuteGroup)
                        val intent = Intent()
                        intent.putParcelableArrayListExtra("executes",executes)
                        setResult(111, intent)
                        finish()
                    }
                }

                               }
           }
        )

                                                  }


    private fun showSelectGatewayStateDialog() {
        // The labels run from 0 to 5. The listener below maps the chosen label text, not its
        // position, to newoption.
        val dialog = SelectOptionsDialog("选择档位", arrayListOf("0档","1档","2档","3档","4档","5档"))

        // A label outside the six listed ones would leave newoption unchanged, though the row
        // would still show that text.
        dialog.setPositiveListener { option, position ->
            when (option) {
                "0档" -> {
                    // 0档
                    newoption = 0
                }
                "1档" -> {
                    // 1档
                    newoption = 1
                }
                "2档" -> {
                    // 2档
                    newoption = 2
                }
                "3档" -> {
                    // 3档
                    newoption = 3
                }
                "4档" -> {
                    // 4档
                    newoption = 4
                }
                "5档" -> {
                    // 5档
                    newoption = 5
                }
            }
            // The row shows the chosen label, for example "3档" after newoption becomes 3.
            findViewById<SimpleItem2View>(R.id.item_group_gear).setContent(option)
        }

        dialog.show(supportFragmentManager, "type")
    }


    }
