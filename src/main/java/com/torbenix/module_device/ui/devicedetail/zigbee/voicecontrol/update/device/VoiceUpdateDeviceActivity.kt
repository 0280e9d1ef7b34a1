/*
 * Shows the screen for one voice-control virtual device, where the user can unbind it after
 * confirming a dialog or open VoiceAddDeviceActivity to edit it. initView reads the extras "type",
 * "device" and "voiceVirtual", and the edit click passes them on unchanged. A successful unbind or
 * an OK result from the edit screen both set RESULT_OK and finish, so the screen that opened this
 * one learns the device changed.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.update.device

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.VoiceAddDeviceActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class VoiceUpdateDeviceActivity: BaseViewModelActivity<VoiceUpdateDeviceViewModel>() {

    var type:String?=null
    var device: Device? =null
    var voiceVirtual:VoiceVirtual? = null
    /**
     * Request code that onActivityResult matches to recognise the return from the edit screen.
     */
    private val VOICE_UPD_DEVICE = 1000;

    override fun getLayoutId(): Int {

        return R.layout.activity_voice_update_device
    }

    override fun initView() {

        type = intent.getStringExtra("type")
        device = intent.getParcelableExtra("device")
        voiceVirtual= intent.getParcelableExtra("voiceVirtual")
        Log.d("voiceVirtual: ",voiceVirtual.toString())
    }

    override fun initData() {

    }

    override fun bindListener() {

        findViewById<SimpleItemView>(R.id.item_voice_unbind).setOnClickListener {

            val dialog = CommonDialog(
                "",
                "您确定解绑当前设备吗？",
                getString(com.torbenix.module_home.R.string.common_cancel),
                getString(com.torbenix.module_home.R.string.common_sure2)
            )
            dialog.setNegativeListener {
                dialog.dismiss()
            }
            // Dismisses the dialog before the request starts, so it is not left showing if the
            // activity finishes on success.
            dialog.setPositiveListener {
                dialog.dismiss()
                unbindVoiceDevice()
            }
            dialog.show(supportFragmentManager, "delete")
        }

        findViewById<SimpleItemView>(R.id.item_voice_update).setOnClickListener {
            // The edit screen opens only when IdsUtils.isFastClick() returns true; otherwise the
            // click is dropped.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
                val intent = Intent(this, VoiceAddDeviceActivity::class.java)
                intent.putExtra("type",type)
                intent.putExtra("device",device)
                intent.putExtra("voiceVirtual",voiceVirtual)
                startActivityForResult(intent,VOICE_UPD_DEVICE)

        }

    }

    private fun unbindVoiceDevice() {
        safeLaunch {
            // Requires voiceVirtual and its id to be non-null. The empty catch swallows flow
            // errors, so a failed request leaves the screen open.
            viewModel.deleteSolVoiceDelVirtualDevice(voiceVirtual?.id!!)
                .catch {  }
                .collect {
                    // Only a response whose success is true closes the screen; any other response
                    // changes nothing.
                    if (it.success){
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
            // Cancelled edits are ignored and this screen stays open.
            if (resultCode == Activity.RESULT_OK) {
              when(requestCode){
                  VOICE_UPD_DEVICE->{
                      // Passes the OK result on so the screen that opened this one also sees the
                      // change.
                      setResult(Activity.RESULT_OK)
                      finish()
                  }
              }
            }
    }

}
