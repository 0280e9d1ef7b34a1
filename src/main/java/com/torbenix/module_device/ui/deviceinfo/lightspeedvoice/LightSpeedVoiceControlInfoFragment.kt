/*
 * Shows a device's voice-control info screen and wires two actions: opening VoiceTipsActivity and
 * a factory reset. The reset path goes from a click to a confirmation dialog, then resetVoice, the
 * view model's delVoiceReset flow, an EventBus VoiceMessage and a toast.
 */
package com.torbenix.module_device.ui.deviceinfo.lightspeedvoice

import android.content.Intent
import androidx.constraintlayout.widget.ConstraintLayout
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.deviceinfo.lightspeedvoice.tips.VoiceTipsActivity
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.dialog.CommonVoiceDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

//设备信息界面-闪电语音控制
class LightSpeedVoiceControlInfoFragment(mDevice: Device) :
    DeviceInfoFragment<LightSpeedVoiceControlInfoViewModel>(mDevice) {

    override fun getChildLayoutId() = R.layout.light_speed_voice_control_info_fragment

    override fun initChildData() {

    }

    override fun initChildView() {
    }

    /**
     * Both handlers act only when IdsUtils.isFastClick() returns true, and both find their views
     * through view!!, so the view must already exist.
     */
    override fun bindChildListener() {
        view!!.findViewById<SimpleItemView>(R.id.item_voice_prompt).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(activity, VoiceTipsActivity::class.java)
                startActivity(intent)
            }
        }
        view!!.findViewById<ConstraintLayout>(R.id.cl_voice_reset).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                resetVoiceDialog()
            }
        }
    }

    /**
     * Only the positive button leads to resetVoice; the negative button just dismisses.
     */
    private fun resetVoiceDialog() {
        val dialog = CommonVoiceDialog("您确定恢复出厂设置吗？")
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            resetVoice()
        }
        dialog.show(childFragmentManager, "delete")
    }

    /**
     * The empty catch swallows request errors, so a failure posts no event and shows no toast. On
     * success, the one emitted response posts a VoiceMessage and toasts its msg.
     */
    fun resetVoice() {
        safeLaunch(this) {
            viewModel.delVoiceReset(mDevice.id).catch {}.collect{
                EventBus.getDefault().post(VoiceMessage("","","voice"))
                ToastUtils.showToast(it.msg)
            }
        }
    }
    companion object {
        fun newInstance(mDevice: Device) =
            LightSpeedVoiceControlInfoFragment(mDevice = mDevice)
    }

}
