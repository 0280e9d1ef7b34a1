/*
 * Edits the output side of a linkage rule: a switch state (open or close), a gear from 0 to 5, and
 * brightness and colour-temperature sliders. Every value is written straight into the
 * UpdateLinkageViewModel that this fragment shares with its host activity. initView calls setView
 * with the view model's endType, which fills the controls from stored values. For a device target,
 * setView first fetches the device through a flow and may hide the colour-temperature row. The
 * seek bar listeners and the two option dialogs then copy each user choice back into the view
 * model, and choosing the closed state hides the brightness and colour-temperature rows.
 */
package com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.control

import android.view.View
import android.widget.SeekBar

import androidx.lifecycle.ViewModelProvider

import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.polarcolorpanelinfo.updateswitchinfor.updateLinkage.UpdateLinkageViewModel

import kotlinx.android.synthetic.main.update_linkage_control_fragment.*

import layout.SelectOptionsDialog

import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect

import pers.dpal.common.base.BaseViewModelFragment
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.widget.itemview.SimpleItemView

class UpdateLinkageControlFragment : BaseViewModelFragment<UpdateLinkageViewModel>() {
    companion object {
        fun newInstance(): UpdateLinkageControlFragment {
            return UpdateLinkageControlFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.update_linkage_control_fragment
    }

    // The editor activity holds the linkage being edited: share its view model.
    override fun initViewModel() {
        viewModel = ViewModelProvider(requireActivity()).get(UpdateLinkageViewModel::class.java)
    }

    override fun initView() {
        // endType is turned into a string before setView compares it; any value other than
        // "device" or "group" leaves the controls as the layout defines them.
        setView(viewModel.endType.toString()) // 设置状态
    }

    override fun bindListener() {

        bv_upd_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The listener does not check fromUser, so progress set from code in setView also runs
            // here and writes the same value back into the view model; the !! throws if the
            // callback ever gets a null SeekBar.
            override fun onProgressChanged(seekBar: SeekBar?, progres: Int, fromUser: Boolean) {
                tv_upd_brightness.text = "${seekBar?.progress!!}%"
                viewModel.newsetBrightness = seekBar?.progress!!
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })//亮度
        // Same pattern as brightness: the label shows the raw progress followed by a percent sign,
        // and newsetColorTemperature is updated on every change.
        bv_upd_colortemp.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progres: Int, fromUser: Boolean) {
                tv_upd_colortemp.text = "${seekBar?.progress!!}%"
                viewModel.newsetColorTemperature = seekBar?.progress!!
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
            }

        })//色温

        siv_upd_duration.setOnClickListener {
            showShortcutDurationDialog()
        }

        siv_upd_switch.setOnClickListener { showSwitchDialog() }
    }

    override fun initData() {

    }

    /**
     * 修改挡位
     */
    private fun showShortcutDurationDialog() {
        // The list index matches the gear number, so picking "3档" shows that exact text on the
        // row.
        var list_dang = ArrayList<String>()
        list_dang.add("0档")
        list_dang.add("1档")
        list_dang.add("2档")
        list_dang.add("3档")
        list_dang.add("4档")
        list_dang.add("5档")

        var m =
            SelectOptionsDialog("模式选择", list_dang)

        m.setPositiveListener { content, title ->

            m.dismiss()
            siv_upd_duration.setContent(content)      //挡位
            // The row shows the listener's first argument while viewModel.duration receives the
            // second one, title; setView later rebuilds the row text as duration followed by 档.
            viewModel.duration = title
        }
        m.show(childFragmentManager, "duration")
    }

    fun showSwitchDialog() {

        var list = ArrayList<String>()
        list.add("开启")
        list.add("关闭")

        var m =
            SelectOptionsDialog("选择状态",
                list)

        m.setPositiveListener { content, title ->
            m.dismiss()
            siv_upd_switch.setContent(content)      //状态
            // Only the exact text "开启" maps to "OPEN"; every other choice, which here can only be
            // "关闭", maps to "CLOSE".
            viewModel.switchState = if (content=="开启"){
                "OPEN"
            }else{
                "CLOSE"
            }
            if (content=="开启"){
                // Reopening reruns setView, which for a device target fetches the device again
                // before showing the rows; the closed case hides the four views directly without a
                // fetch.
                setView(viewModel.endType.toString())
            }else{
                ll_upd_liangdu.visibility = View.GONE
                ll_upd_sewen.visibility = View.GONE
                view_upd_colortemp.visibility = View.GONE
                view_upd_brightness.visibility = View.GONE
            }

        }

        m.show(childFragmentManager, "switch")
    }

    fun setView(endType: String) {
        if (endType == "device") {
            // safeLaunch runs the collection in a coroutine; the empty catch drops any flow error,
            // so the controls then keep their layout defaults.
            safeLaunch {
                viewModel.getFeathDeviceName(viewModel.endId.toString())
                    .catch { }
                    .collect {
                        // The device is stored before the labels and seek bars read
                        // newsetBrightness and newsetColorTemperature, so anything setEndDevice
                        // changes in those values is what gets shown.
                        viewModel.setEndDevice(it)
                        tv_upd_brightness.text =
                            "${viewModel.newsetBrightness}%"
                        tv_upd_colortemp.text =
                            "${viewModel.newsetColorTemperature}%"
                        bv_upd_brightness.progress = viewModel.newsetBrightness
                        // For a device whose od equals this exact string, the colour-temperature
                        // seek bar is not set and its row is hidden; the check is repeated below
                        // so the open state does not show the row again.
                        if (it.od == "0FAA0D03") {
                            ll_upd_sewen.visibility = View.GONE
                        } else {
                            bv_upd_colortemp.progress = viewModel.newsetColorTemperature
                        }
                        siv_upd_switch.setContent(if (viewModel.switchState == "OPEN") "开启" else "关闭")      //开关
                        siv_upd_duration.setContent("${viewModel.duration}档")     //挡位

                        // Any switchState other than "CLOSE", including null, counts as open here,
                        // while the switch row above shows "关闭" for anything other than "OPEN".
                        if (viewModel.switchState == "CLOSE") {
                            ll_upd_liangdu.visibility = View.GONE
                            ll_upd_sewen.visibility = View.GONE
                            view_upd_colortemp.visibility = View.GONE
                            view_upd_brightness.visibility = View.GONE
                        } else {
                            ll_upd_liangdu.visibility = View.VISIBLE
                            if (it.od == "0FAA0D03") {
                                ll_upd_sewen.visibility = View.GONE
                            } else {
                                ll_upd_sewen.visibility = View.VISIBLE
                            }

                            view_upd_colortemp.visibility = View.VISIBLE
                            view_upd_brightness.visibility = View.VISIBLE
                        }
                    }
            }
        } else if (endType == "group") {
            // A group target needs no fetch: the stored values are shown at once, and the
            // colour-temperature row is never hidden by device type.
            tv_upd_brightness.text = "${viewModel.newsetBrightness}%"
            tv_upd_colortemp.text = "${viewModel.newsetColorTemperature}%"
            bv_upd_brightness.progress = viewModel.newsetBrightness
            bv_upd_colortemp.progress = viewModel.newsetColorTemperature
            siv_upd_switch.setContent(if (viewModel.switchState == "OPEN") "开启" else "关闭")      //开关
            siv_upd_duration.setContent("${viewModel.duration}档")     //挡位

            if (viewModel.switchState == "CLOSE") {
                ll_upd_liangdu.visibility = View.GONE
                ll_upd_sewen.visibility = View.GONE
                view_upd_colortemp.visibility = View.GONE
                view_upd_brightness.visibility = View.GONE
            } else {
                ll_upd_liangdu.visibility = View.VISIBLE
                ll_upd_sewen.visibility = View.VISIBLE
                view_upd_colortemp.visibility = View.VISIBLE
                view_upd_brightness.visibility = View.VISIBLE
            }
        }

    }
}
