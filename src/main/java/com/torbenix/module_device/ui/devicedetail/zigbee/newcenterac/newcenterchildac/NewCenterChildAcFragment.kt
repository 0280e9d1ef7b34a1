/*
 * Handles taps on the controls of an air-conditioner detail screen and restyles them on the spot.
 * Four fan-speed buttons swap backgrounds so that only the tapped one shows the highlighted
 * drawable. Five mode rows set their selected state and write the mode label, then vibrate. The
 * minus, power and plus rows only vibrate. No view references are stored in fields: every handler
 * looks its views up again through requireView(), which throws if the fragment has no view, so the
 * handlers only work between view creation and view destruction.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.newcenterac.newcenterchildac

import android.widget.LinearLayout
import android.widget.TextView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetailFragment
import com.torbenix.service_device.db.entity.Device
import pers.dpal.common.extension.safeLaunch

/**
 * The device comes in through the constructor and is passed straight to the base class; this class
 * keeps no other state.
 */
class NewCenterChildAcFragment(mDevice: Device) :
    BaseDeviceDetailFragment<NewCenterChildAcViewModel>(mDevice) {

    companion object {
        /**
         * Just calls the constructor with the given device.
         */
        fun newInstance(mDevice: Device) = NewCenterChildAcFragment(mDevice)
    }

    /**
     * This layout must hold every id looked up below, or findViewById returns null and the
     * non-null receiver fails on first use.
     */
    override fun getLayoutId() = R.layout.new_center_child_ac_fragment
    /**
     * Left empty: the initial look comes from the layout, and views change only through the style
     * methods called from click handlers.
     */
    override fun initView() {
    }

    /**
     * Three kinds of handler are set up here. Fan-speed taps only restyle. Mode taps restyle and
     * then vibrate. Minus, power and plus taps only vibrate.
     */
    override fun bindListener() {
        //风速-自动
        requireView().findViewById<TextView>(R.id.tv_automatic).setOnClickListener {
            // Fan-speed taps give no vibrate() call, unlike the mode rows.
            autoStyle()
        }
        //风速-低速
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setOnClickListener {
            lowStyle()
        }
        //风速-中
        requireView().findViewById<TextView>(R.id.tv_mediumspeed).setOnClickListener {
            mediumStyle()
        }
        //风速-高速
        requireView().findViewById<TextView>(R.id.tv_highspeed).setOnClickListener {
            highStyle()
        }
        //自动
        requireView().findViewById<LinearLayout>(R.id.ll_automatic).setOnClickListener {
            autoAutomaticStyle()
            // The restyle runs directly in the click handler, and only vibrate() is wrapped in
            // safeLaunch.
            safeLaunch {
                vibrate()
            }
        }
        //制冷
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).setOnClickListener {
            refrigerationStyle()
            safeLaunch {
                vibrate()
            }
        }
        //除湿
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).setOnClickListener {
            dehumidificationStyle()
            safeLaunch {
                vibrate()
            }
        }
        //新风
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).setOnClickListener {
            freshStyle()
            safeLaunch {
                vibrate()
            }
        }
        //制热
        requireView().findViewById<LinearLayout>(R.id.ll_heating).setOnClickListener {
            heatingStyle()
            safeLaunch {
                vibrate()
            }
        }
        //-
        requireView().findViewById<LinearLayout>(R.id.ll_reduce).setOnClickListener {
            // Only gives feedback: no label, temperature or selected state is changed here.
            safeLaunch {
                vibrate()
            }
        }
        //开关
        requireView().findViewById<LinearLayout>(R.id.ll_switch_openorclose).setOnClickListener {
            // Like minus and plus, this tap changes nothing on screen.
            safeLaunch {
                vibrate()
            }
        }
        //+
        requireView().findViewById<LinearLayout>(R.id.ll_plus).setOnClickListener {
            safeLaunch { vibrate() }
        }
    }

    /** 风速-自动 */
    private fun autoStyle() {
        // The two end segments use the radius-14 _left/_right drawables and the middle two use
        // radius 0, so the four TextViews read as one rounded bar. The selected segment gets the
        // 4d92fc variant and the rest get d4e5ff.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /** 风速-低速 */
    private fun lowStyle() {
        // Every speed method sets all four backgrounds, so the old highlight is cleared whatever
        // was selected before. For low, automatic gets 14_d4e5ff_left, low gets 0_4d92fc, medium
        // gets 0_d4e5ff and high gets 14_d4e5ff_right.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**风速-中 */
    private fun mediumStyle() {
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_4d92fc)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_right)
    }

    /**风速-高速 */
    private fun highStyle() {
        // For high, only the rightmost segment switches to its 4d92fc variant, and it keeps its
        // _right rounded shape.
        requireView().findViewById<TextView>(R.id.tv_automatic)
            .setBackgroundResource(R.drawable.bg_raduis_14_d4e5ff_left)
        requireView().findViewById<TextView>(R.id.tv_lowspeed).setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_mediumspeed)
            .setBackgroundResource(R.drawable.bg_raduis_0_d4e5ff)
        requireView().findViewById<TextView>(R.id.tv_highspeed)
            .setBackgroundResource(R.drawable.bg_raduis_14_4d92fc_right)
    }


    //region 模式
    /** 自动 */
    private fun autoAutomaticStyle() {
        // The label text is a hard-coded literal, not a string resource, and it is replaced on
        // each mode tap.
        requireView().findViewById<TextView>(R.id.tv_mode).text = "自动"
        // Each mode method writes isSelected on all five rows, true on exactly one, so after any
        // mode tap exactly one row is selected. The order of the assignments does not change the
        // result.
        requireView().findViewById<LinearLayout>(R.id.ll_automatic).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
    }

    /** 制冷 */
    private fun refrigerationStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "制冷"
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    /** 除湿 */
    private fun dehumidificationStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "除湿"
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    /** 新风 */
    private fun freshStyle() {
        // The true assignment sits fourth here instead of first, but the same five rows are
        // written, so the result matches the other mode methods.
        requireView().findViewById<TextView>(R.id.tv_mode).text = "新风"
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    /** 制热 */
    private fun heatingStyle() {
        // Heating follows the same pattern: its own label, its row set to true and the other four
        // rows cleared.
        requireView().findViewById<TextView>(R.id.tv_mode).text = "制热"
        requireView().findViewById<LinearLayout>(R.id.ll_heating).isSelected = true
        requireView().findViewById<LinearLayout>(R.id.ll_refrigeration).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_dehumidification).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_fresh).isSelected = false
        requireView().findViewById<LinearLayout>(R.id.ll_automatic).isSelected = false
    }

    //endregion

    override fun initData() {

    }


}
