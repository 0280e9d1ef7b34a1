/*
 * Lets the user pick a fresh-air fan speed on an arc seek bar and turns that choice into a scene
 * action. Seek bar progress of 0, 90 or 180 calls lOWStyle, mIDStyle or hIGHStyle, which update
 * the mode label, the triangle markers and the shared fanSpeed string. When the scene is saved,
 * getExecutes reads fanSpeed to build a switch-on execute that carries the speed command as a
 * delayed child. The view must exist before any style method runs, because each one calls
 * requireView.
 */
package com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.freshairscene

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.torbenix.module_scene.R
import com.torbenix.module_scene.entity.SmartExecuteDevice
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.BaseFunctionDetailFragment
import com.torbenix.module_scene.ui.addsceneexecute.selectfunctiondetail.SelectFunctionDetailViewModel
import com.torbenix.service_device.db.entity.Device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.NewArcSeekBar

class FreshAirSceneFragment(device: Device) :
    BaseFunctionDetailFragment<SelectFunctionDetailViewModel>(device) {
    /**
     * Labels indexed by getSpeeds (AUTO 0, LOW 1, MID 2, HIGH 3), so their order must match that
     * mapping.
     */
    private val windSpeeds = arrayOf("自动", "低速", "中速", "高速")
    /**
     * Holds the latest progress-handler coroutine. Each progress event cancels it before launching
     * a new one, so a handler still running is stopped when a newer change arrives.
     */
    var job: Job? = null
    /**
     * Speed code passed to airConditioningWindSpeed. It starts as LOW to match the style that
     * initView applies.
     */
    var fanSpeed = "LOW"

    companion object {
        fun newInstance(device: Device): FreshAirSceneFragment {
            return FreshAirSceneFragment(device)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fresh_air_scene_fragment
    }

    override fun initView() {
        lOWStyle()
    }

    override fun bindListener() {
        requireView().findViewById<NewArcSeekBar>(R.id.seekbar_temp)
            .setOnProgressChangeListener { current, _ ->
                job?.cancel()
                job = safeLaunch {
                    Log.d("bindListener: ", current.toString())
                    // Only the exact stop values are handled. Any other progress, such as 45,
                    // leaves the label and fanSpeed unchanged.
                    when (current) {
                        0 -> {
                            lOWStyle()
                        }
                        90 -> {
                            mIDStyle()
                        }
                        180 -> {
                            hIGHStyle()
                        }
                    }
                }
            }
    }

    fun lOWStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "低速"
        fanSpeed = "LOW"

        // Exactly one triangle stays visible, so it marks the current speed.
        requireView().findViewById<ImageView>(R.id.img_triangle_high).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_in).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_low).visibility = View.VISIBLE
    }

    fun mIDStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "中速"
        fanSpeed = "MID"

        requireView().findViewById<ImageView>(R.id.img_triangle_high).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_in).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_triangle_low).visibility = View.GONE
    }

    fun hIGHStyle() {
        requireView().findViewById<TextView>(R.id.tv_mode).text = "高速"
        fanSpeed = "HIGH"

        requireView().findViewById<ImageView>(R.id.img_triangle_high).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_triangle_in).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_triangle_low).visibility = View.GONE
    }

    override fun initData() {

    }

    override suspend fun getExecutesList(): ArrayList<SmartExecuteDevice> {
        TODO("Not yet implemented")
    }

    override suspend fun getExecutes(): SmartExecuteDevice? {
        return withContext(Dispatchers.Main) {
            val gateway = viewModel.getGateway()
            // Without a gateway there is no zigbeeMac for the executes, so the user is shown a
            // toast and null is returned.
            if (gateway == null) {
                ToastUtils.showToast("找不到当前家庭下的网关信息")
                return@withContext null
            }
            val onDate = viewModel.airConditionerSwitch(
                device,
                true
            )
            val speed = viewModel.airConditioningWindSpeed(
                device,
                fanSpeed
            )
            // The parent execute carries the switch-on command with state 1.
            val onExecute =
                viewModel.getEmptyExecuteDevice(
                    device, gateway.zigbeeMac!!,
                    1
                )
            onExecute.cmd = onDate.dataObject as String?
            onExecute.state = 1
            // The description names the chosen speed. For example, MID gives getSpeeds 2, so
            // windSpeeds[2] is used. The same text goes on the child.
            onExecute.stateDes =
                "新风风速-${windSpeeds[getSpeeds(fanSpeed)]}"
            // The child execute carries the speed command with state 3.
            val speedDate =
                viewModel.getEmptyExecuteDevice(
                    device, gateway.zigbeeMac!!,
                    1
                )
            speedDate.cmd = speed.dataObject as String?
            speedDate.state = 3
            speedDate.stateDes =
                "新风风速-${windSpeeds[getSpeeds(fanSpeed)]}"
            // the wind speed command runs one second after switching on
            speedDate.deleyTimeSecond = "1"
            // The speed execute is nested under the switch-on execute, so the caller gets a single
            // execute holding both commands.
            val deviceList = arrayListOf<SmartExecuteDevice>(speedDate)
            onExecute.childExecuteDevices = deviceList
            onExecute
        }
    }

    private fun getSpeeds(fanSpeed: String): Int {
        return when (fanSpeed) {
            "AUTO" -> 0
            "LOW" -> 1
            "MID" -> 2
            "HIGH" -> 3
            else -> {
                // Unknown codes fall back to index 0, the first label.
                0
            }
        }
    }

}
