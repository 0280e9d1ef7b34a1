/*
 * Drives an air-conditioner control screen. initView restores the temperature label and wind-speed
 * highlight from viewModel.acAction, and bindListener wires each button to a matching view-model
 * command. Wind-speed and mode buttons restyle the view at once on the main thread. Then, on an IO
 * coroutine, they set acAction.open, store the new code as a string and send the same code as an
 * Int. Temperature buttons do the same with a clamped value and post the label change back to the
 * view. Every button except the power toggle first checks viewModel.switch and shows a toast
 * instead of acting when it is false.
 */
package com.torbenix.module_device.ui.devicedetail.ir.ac

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.new_ac_fragment.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils

/**
 * The device given here reaches the base class, and every control call below passes it on to the
 * view model as mDevice.
 */
class NewAcFragment(mDevice: Device) :
    BaseDeviceDetailFragment<NewAcViewModel>(mDevice) {

    companion object {
        fun newInstance(mDevice: Device) = NewAcFragment(mDevice)

    }

    private val windSpeeds = arrayOf("自动", "低速", "中速", "高速")
    internal val modes = arrayOf("自动", "制冷", "除湿", "新风", "制热")

    override fun getLayoutId(): Int {
        return R.layout.new_ac_fragment
    }

    override fun initData() {

    }

    override fun initView() {
        // airSpeed is stored as a string, so it is parsed first. A non-numeric value, or one
        // outside 0 to 3, matches no branch and leaves the wind-speed backgrounds as they were.
        // Only the temperature and wind speed are restored here, not the mode row.
        safeLaunch {
            tv_temperature.text = viewModel.acAction.tem.toString()
            when (viewModel.acAction.airSpeed.toIntOrNull()) {
                0 -> autoStyle()
                1 -> lowStyle()
                2 -> mediumStyle()
                3 -> highStyle()
            }
        }

    }

    override fun bindListener() {
        // Each guarded click returns before any restyling or command, so a button pressed while
        // the switch is off changes neither the view nor acAction.
        tv_automatic.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            // Restyling runs before the coroutine starts, on the click's main thread, so the
            // highlight changes even while the command is still in progress.
            autoStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                // The string code matches the Int passed on the next line, because initView maps
                // this same string back to a style: 0 auto, 1 low, 2 medium, 3 high.
                viewModel.acAction.airSpeed = "0"
                viewModel.controlACWindSpeed(mDevice,0)
            }
        }

        tv_lowspeed.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            lowStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.airSpeed = "1"
                viewModel.controlACWindSpeed(mDevice,1)
            }
        }

        tv_mediumspeed.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            mediumStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.airSpeed = "2"
                viewModel.controlACWindSpeed(mDevice,2)
            }
        }

        tv_highspeed.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            highStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.airSpeed = "3"
                viewModel.controlACWindSpeed(mDevice,3)
            }
        }

        // Mode buttons follow the wind-speed pattern, with codes 0 automatic, 1 refrigeration, 2
        // dehumidification, 3 fresh and 4 heating, kept in acAction.mode as strings.
        ll_automatic.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            autoAutomaticStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.mode = "0"
                viewModel.controlACMode(mDevice,0)
            }
        }

        ll_refrigeration.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            refrigerationStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.mode = "1"
                viewModel.controlACMode(mDevice,1)
            }
        }

        ll_dehumidification.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            dehumidificationStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.mode = "2"
                viewModel.controlACMode(mDevice,2)
            }
        }

        ll_fresh.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            freshStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.mode = "3"
                viewModel.controlACMode(mDevice,3)
            }
        }

        ll_heating.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            heatingStyle()
            CoroutineScope(Dispatchers.IO).safeLaunch {
                viewModel.acAction.open = true
                viewModel.acAction.mode = "4"
                viewModel.controlACMode(mDevice,4)
            }
        }

        ll_reduce.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            CoroutineScope(Dispatchers.IO).safeLaunch {
                vibrate()
                // An empty or non-numeric stored temperature reads as 0. Since 0 is not above 16,
                // it is sent unchanged as 0.
                var tem: Int = viewModel.acAction.tem.toIntOrNull() ?: 0
                // 16 is the lowest temperature the AC accepts
                if (tem > 16) {
                    // Example: 17 becomes 16. At 16 nothing is subtracted, but the command is
                    // still sent with 16.
                    tem -= 1
                }
                viewModel.acAction.open = true
                // This block runs on Dispatchers.IO, so the label is set through post, which
                // queues it to run on the view's thread.
                tv_temperature.post { tv_temperature.text = tem.toString() }
                // Stored back as a string, so the next press and the next initView start from the
                // new value.
                viewModel.acAction.tem = tem.toString()
                viewModel.controlACTemp(mDevice,tem)
            }
        }

        ll_switch_openorclose.setOnClickListener {
            // This button skips the switch check, because it is the only one that can turn the
            // switch on. The new state goes to viewModel.switch, which the other buttons read, and
            // to acAction.open before the command is sent. No styles change here.
            CoroutineScope(Dispatchers.IO).safeLaunch {
                vibrate()
                val open = !viewModel.switch
                viewModel.acAction.open = open
                viewModel.switch = open
                viewModel.controlACSwitch(mDevice,open)
            }
        }

        ll_plus.setOnClickListener {
            if (!viewModel.switch) {
                ToastUtils.showToast("请先将空调设备打开，在进行操作")
                return@setOnClickListener
            }
            CoroutineScope(Dispatchers.IO).safeLaunch {
                vibrate()
                var tem: Int = viewModel.acAction.tem.toIntOrNull() ?: 0
                // The upper limit is 30: 29 becomes 30, and at 30 the value stays and is sent
                // again.
                if (tem < 30) {
                    tem += 1
                }
                viewModel.acAction.open = true
                tv_temperature.post { tv_temperature.text = tem.toString() }
                viewModel.acAction.tem = tem.toString()
                viewModel.controlACTemp(mDevice,tem)
            }
        }


    }


    /**
     * The selected wind-speed button gets a _4d92fc_ background and the other three get _d4e5ff_
     * ones. The two outer buttons always use their _left and _right variants, whichever colour
     * they take.
     */
    internal fun autoStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    internal fun lowStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    internal fun mediumStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**
     * Same pattern as autoStyle, except that only the high-speed end switches to its _4d92fc_right
     * variant.
     */
    internal fun highStyle() {
        tv_automatic.setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        tv_lowspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_mediumspeed.setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        tv_highspeed.setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_right)
    }

    /**
     * Exactly one of the five mode rows ends up selected, and tv_mode shows the label for that
     * mode.
     */
    internal fun autoAutomaticStyle() {
        tv_mode.text = "自动"
        ll_automatic.isSelected = true
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
    }

    internal fun refrigerationStyle() {
        tv_mode.text = "制冷"
        ll_refrigeration.isSelected = true
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
        ll_automatic.isSelected = false
    }

    internal fun dehumidificationStyle() {
        tv_mode.text = "除湿"
        ll_dehumidification.isSelected = true
        ll_refrigeration.isSelected = false
        ll_fresh.isSelected = false
        ll_heating.isSelected = false
        ll_automatic.isSelected = false
    }

    internal fun freshStyle() {
        tv_mode.text = "新风"
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_heating.isSelected = false
        ll_fresh.isSelected = true
        ll_automatic.isSelected = false
    }

    internal fun heatingStyle() {
        tv_mode.text = "制热"
        ll_heating.isSelected = true
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_automatic.isSelected = false
    }

    /**
     * Deselects all five mode rows and empties the label. It sends no command and leaves
     * acAction.mode as it was.
     */
    fun clearModeStyle() {
        tv_mode.text = ""
        ll_heating.isSelected = false
        ll_refrigeration.isSelected = false
        ll_dehumidification.isSelected = false
        ll_fresh.isSelected = false
        ll_automatic.isSelected = false
    }



}
