/*
 * Screen that offers two ways to bind a device for a given type. Both choices open
 * SelectVoiceTypeActivity, forwarding the incoming type, device and voiceVirtual extras along with
 * a device-type code. Each choice uses its own request code. A successful result from either one
 * is passed back as RESULT_OK, and this screen then closes.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device

import android.content.Intent

import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.select.SelectVoiceTypeActivity
import com.torbenix.service_device.config.DeviceType
import com.torbenix.service_device.db.entity.Device

import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar4

class VoiceAddDeviceActivity : BaseViewModelActivity<VoiceAddDeviceViewModel>() {
    var type: String? = null
    var device: Device? = null
    var voiceVirtual: VoiceVirtual? = null
    /**
     * These request codes are only told apart in onActivityResult, and both lead to the same
     * handling there.
     */
    private val VOICE_ADD_ZIGBEE = 1000
    private val VOICE_ADD_GROUP = 1001

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_add_device
    }

    override fun initView() {
        // Both click handlers forward these three extras unchanged; for any type other than the
        // three matched strings, including null, no title is set.
        type = intent.getStringExtra("type")
        device = intent.getParcelableExtra("device")
        voiceVirtual = intent.getParcelableExtra("voiceVirtual")

        when (type) {
            "curtain" -> findViewById<TitleBar4>(R.id.tb_title).setTitle("绑定窗帘")
            "dimming" -> findViewById<TitleBar4>(R.id.tb_title).setTitle("绑定调光灯")
            "intelligence" -> findViewById<TitleBar4>(R.id.tb_title).setTitle("绑定智能灯")
        }
    }

    override fun initData() {
    }

    override fun bindListener() {

        findViewById<SimpleItemView>(R.id.item_voice_add_zigbee).setOnClickListener {
            // The tap does nothing unless IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, SelectVoiceTypeActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("device", device)
                intent.putExtra("voiceVirtual", voiceVirtual)
                // Here curtain maps to VOICE_CURTAINS, and both dimming and intelligence map to
                // VOICE_LIGHTING; an unmatched type launches the next screen without
                // SELECTED_TYPE.
                when (type) {
                    "curtain" -> intent.putExtra(SELECTED_TYPE, DeviceType.VOICE_CURTAINS.type)
                    "dimming" -> intent.putExtra(SELECTED_TYPE, DeviceType.VOICE_LIGHTING.type)
                    "intelligence" -> intent.putExtra(SELECTED_TYPE, DeviceType.VOICE_LIGHTING.type)
                }
                startActivityForResult(intent, VOICE_ADD_ZIGBEE)
            }
        }

        findViewById<SimpleItemView>(R.id.item_voice_add_group).setOnClickListener {
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, SelectVoiceTypeActivity::class.java)
                intent.putExtra("type", type)
                intent.putExtra("device", device)
                intent.putExtra("voiceVirtual", voiceVirtual)
                // Unlike the zigbee entry, this one sends the plain CURTAINS and LIGHTING types,
                // so dimming and intelligence again produce the same value.
                when (type) {
                    "curtain" -> intent.putExtra(SELECTED_TYPE, DeviceType.CURTAINS.type)
                    "dimming" -> intent.putExtra(SELECTED_TYPE, DeviceType.LIGHTING.type)
                    "intelligence" -> intent.putExtra(SELECTED_TYPE, DeviceType.LIGHTING.type)
                }
                startActivityForResult(intent, VOICE_ADD_GROUP)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than RESULT_OK leaves this screen open.
        if (resultCode == RESULT_OK) {
            if (requestCode == VOICE_ADD_ZIGBEE){
                setResult(RESULT_OK)
                finish()
            }

            if (requestCode == VOICE_ADD_GROUP){
                setResult(RESULT_OK)
                finish()
            }
        }


    }
}

/**
 * Top-level key under which the chosen device-type code is put into the intent extras.
 */
val SELECTED_TYPE = "TYPE"
