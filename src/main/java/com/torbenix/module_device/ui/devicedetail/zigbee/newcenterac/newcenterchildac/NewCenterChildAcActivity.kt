/*
 * Shows and controls one air-conditioning unit that sits under a central controller. initView
 * reads the unit id and the controller id from the launching intent. initData then collects the
 * unit's Device flow from the view model, parses its actions JSON into the view model's
 * centerAcAction, and repaints mode, fan speed, power and set temperature from it. bindListener
 * wires each button to a view-model setter that receives the Device, the parsed acAddress and the
 * controller id. Within this class, centerAcAction and switch are assigned only in that collector,
 * so the screen's state follows the latest emission.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac

import android.content.Intent
import android.graphics.Color
import android.os.Vibrator
import android.util.Log

import androidx.core.content.ContextCompat

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoActivity
import com.torbenix.service_device.db.entity.Device
import com.torbenix.service_device.deviceaction.CenterAcAction
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar

import kotlinx.android.synthetic.main.activity_new_center_child_ac.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar4

class NewCenterChildAcActivity : BaseViewModelActivity<NewChildAcViewModel>() {
    override fun getLayoutId() = R.layout.activity_new_center_child_ac

    /**
     * Latest Device from the flow; every command handler dereferences it with !!, so they depend
     * on at least one emission having arrived.
     */
    var device: Device? = null
    var vibrator: Vibrator? = null


    var deviceId: String? = null
    /**
     * Controller id from the "ZhudeviceId" extra, sent as the last argument of each command;
     * toString() turns a missing extra into the text "null".
     */
    var zhudeviceId: String? = null

    override fun initView() {
        // The !! throws here if the system returns no Vibrator service.
        vibrator = ContextCompat.getSystemService(this, Vibrator::class.java)!!
        zhudeviceId = intent.getStringExtra("ZhudeviceId")
        deviceId = intent.getStringExtra("deviceId")

        Log.d("initView: ", zhudeviceId.toString())
        Log.d("initView: ", deviceId.toString())
    }


    override fun initData() {
        val immersionBar = ImmersionBar.with(this)
        immersionBar.statusBarDarkFont(true)
        immersionBar.statusBarColor("#F8F9FD")
        immersionBar.init()
        (tb_title as TitleBar4).setBackgroundColor(Color.parseColor("#F8F9FD"))
        safeLaunch {
            // The empty catch swallows upstream errors, so a failing flow just stops updating the
            // screen without any message.
            viewModel.observeDevice(deviceId.toString()).catch { }.collect { it ->
                //title
                device=it
                tb_title.title = it.name.toString()

                //load action
                val action = it.actions
                // With no actions JSON, the previously parsed centerAcAction is kept and
                // repainted.
                if (action != null) {
                    viewModel.centerAcAction = Gson().fromJson(action, CenterAcAction::class.java)
                }

                //mode
                val cmAcAction = viewModel.centerAcAction
                // Mode codes are "01" cooling, "02" dehumidifying, "04" fresh air and "08"
                // heating; any other value leaves the last painted mode on screen.
                if (cmAcAction.mode != null) {
                    when (cmAcAction.mode) {
                        "01" -> {
                            refrigerationStyle()
                        }
                        "02" -> {
                            dehumidificationStyle()
                        }
                        "04" -> {
                            freshStyle()
                        }
                        "08" -> {
                            heatingStyle()
                        }
                    }
                }

                //speed
                if (cmAcAction.speed != null) {
                    // Speed codes are "01" high, "02" medium and "04" low, the same strings the
                    // speed buttons send.
                    when (cmAcAction.speed) {
                        "01" -> {
                            highStyle()
                        }
                        "02" -> {
                            mediumStyle()
                        }
                        "04" -> {
                            lowStyle()
                        }
                    }
                }

                //switch
                viewModel.switch = cmAcAction.switchState=="01"
                ll_switch_openorclose.isSelected = cmAcAction.switchState == "01"
                ll_reduce.isSelected = cmAcAction.switchState == "01"
                ll_plus.isSelected = cmAcAction.switchState == "01"

                //temperature
                tv_temperature.text = cmAcAction.setTemperature
            }
        }
    }


    override fun bindListener() {
        tb_title.setOnRightIconClickListener {
            // The device-info screen opens only when IdsUtils.isFastClick() returns true, and it
            // receives the unit id under the "device" key.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this@NewCenterChildAcActivity, DeviceInfoActivity::class.java)
                intent.putExtra("device", deviceId)
                startActivityForResult(intent, requestDeviceInfo)
            }
        }

        tv_lowspeed.setOnClickListener {
            // Every control except the power button is refused with a toast while the last
            // emission reported the unit off.
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            // The highlight is applied before the request and is not rolled back if it fails; a
            // toast appears only on success.
            lowStyle()
            safeLaunch {
                // "04" is the low-speed code, matching the decoding in initData.
                val response = viewModel.setCenterAcSpeed(device!!, "04", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        tv_mediumspeed.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            mediumStyle()
            safeLaunch {
                val response = viewModel.setCenterAcSpeed(device!!, "02", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        tv_highspeed.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            highStyle()
            safeLaunch {
                val response = viewModel.setCenterAcSpeed(device!!, "01", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        ll_refrigeration.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            refrigerationStyle()
            safeLaunch {
                // Mode buttons vibrate, while speed buttons do not.
                vibrate()
                val response = viewModel.setCenterAcMode(device!!, "01", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        ll_dehumidification.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            dehumidificationStyle()
            safeLaunch {
                vibrate()
                val response = viewModel.setCenterAcMode(device!!, "02", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        ll_fresh.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            freshStyle()
            safeLaunch {
                vibrate()
                val response = viewModel.setCenterAcMode(device!!, "04", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        ll_heating.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            heatingStyle()
            safeLaunch {
                vibrate()
                val response = viewModel.setCenterAcMode(device!!, "08", viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        ll_reduce.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            safeLaunch {
                vibrate()
                // !!.toInt() throws if the stored temperature is null or not an integer. The value
                // is lowered by one but not below 16, so 17 sends "16" and 16 sends "16" again.
                var temp = viewModel.centerAcAction.setTemperature!!.toInt()
                if (temp > 16) {
                    temp--
                }
                // The response is ignored and tv_temperature is not touched here; the label
                // changes only when the flow emits new actions.
                viewModel.setCenterAcTemperature(zhudeviceId.toString(), viewModel.centerAcAction.acAddress.toString(), temp.toString(), device!!)
            }
        }

        ll_switch_openorclose.setOnClickListener {
            safeLaunch {
                vibrate()
                // All three selections flip together, and the new power state is read back from
                // the switch button. viewModel.switch is not changed here, so the guarded buttons
                // stay blocked or allowed until the flow emits again.
                ll_switch_openorclose.isSelected = !ll_switch_openorclose.isSelected
                ll_reduce.isSelected = !ll_reduce.isSelected
                ll_plus.isSelected = !ll_plus.isSelected
                // A success toast is shown, but a failed response leaves the flipped selections in
                // place.
                val response = viewModel.setSwitchOpenorClose(device!!, ll_switch_openorclose.isSelected, viewModel.centerAcAction.acAddress.toString(), zhudeviceId.toString())
                if (response.success) {
                    ToastUtils.showToast(response.msg)
                }
            }
        }

        ll_plus.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            safeLaunch {
                vibrate()
                var temp = viewModel.centerAcAction.setTemperature!!.toInt()
                // Raised by one but capped at 30, so 29 sends "30" and 30 sends "30" again.
                if (temp < 30) {
                    temp++
                }
                viewModel.setCenterAcTemperature(zhudeviceId.toString(), viewModel.centerAcAction.acAddress.toString(), temp.toString(), device!!)
            }
        }

    }

    /**
     * Request code passed to startActivityForResult when the device-info screen is opened.
     */
    private var requestDeviceInfo = 10001

    /**
     * The three speed helpers form a segmented control. The chosen segment gets a 4d92fc
     * background, and the other two get d4e5ff ones, using left and right rounded shapes at the
     * ends.
     */
    private fun lowStyle() {
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_left)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun mediumStyle() {
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    private fun highStyle() {
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * Each mode helper sets the tv_mode label and selects exactly one of the four mode containers,
     * clearing the other three.
     */
    private fun refrigerationStyle() {
        tv_mode.text = "制冷"
        ll_refrigeration.isSelected = true
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    private fun dehumidificationStyle() {
        tv_mode.text = "除湿"
        ll_dehumidification.isSelected = true
        ll_refrigeration.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    private fun freshStyle() {
        tv_mode.text = "新风"
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_heating.isSelected = false
        ll_fresh.isSelected = true
    }

    private fun heatingStyle() {
        tv_mode.text = "制热"
        ll_heating.isSelected = true
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
    }

    //震动
    fun vibrate() {
        // The unit vibrates for 200 ms only when the "is_vibrate" preference is true; it defaults
        // to false.
        if (SPUtil.getBoolean("is_vibrate", false)) {
            vibrator?.vibrate(200)
        }
    }
}
