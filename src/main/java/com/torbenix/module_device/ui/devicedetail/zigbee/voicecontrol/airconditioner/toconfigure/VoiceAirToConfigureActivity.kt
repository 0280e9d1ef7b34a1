/*
 * Shows a configuration screen for a voice-controlled air conditioner, built around the Device
 * passed in the "device" extra. It has three rows: brand code matching, joint control and timed
 * tasks. When data is first loaded and on every resume, it asks the view model for the timed-task
 * list and the linked virtual devices, then writes their counts into the matching rows. Brand
 * selection is started for a result. When that result is RESULT_OK, this screen also returns
 * RESULT_OK and finishes, and the title bar's left icon does the same.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure

import android.content.Intent
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicedetail.zigbee.airconditioningpartner.selectacbrand.NewSelectAcBrandActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.voicejointcontrol.VoiceJointControlActivity
import com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.timedtask.PartnerTimedtaskActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar4

class VoiceAirToConfigureActivity : BaseViewModelActivity<VoiceAirToConfigureViewModel>() {

    /**
     * Set from the "device" extra in initView; both fetches and all three launched screens read
     * it.
     */
    var device: Device? = null

    /**
     * Request code that ties the brand-selection launch to the check in onActivityResult.
     */
    var REQUEST_AIR_TO_CONFIGURE_NEXT = 1000

    override fun getLayoutId(): Int {
        return R.layout.activity_voice_air_to_configure
    }

    override fun initView() {

        device = intent.getParcelableExtra("device")

    }

    override fun initData() {

        getPartnerTimedTask()
        getPartnerJointControl()

    }

    override fun bindListener() {

        findViewById<SimpleItemView>(R.id.item_code_matching).setOnClickListener {

            // The handler goes on only when IdsUtils.isFastClick() returns true; otherwise the
            // click is dropped.
            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            // When the "id_shared_home" preference is true, a toast is shown and brand selection
            // is not opened.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }

            val intent = Intent(this, NewSelectAcBrandActivity::class.java)

            // This screen receives the device under the "ir_add" key, whereas the other two
            // screens take "device".
            intent.putExtra("ir_add", device)

            startActivityForResult(intent, REQUEST_AIR_TO_CONFIGURE_NEXT)

        }

        findViewById<SimpleItemView>(R.id.item_voice_air_joint_control).setOnClickListener {

            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            val intent = Intent(this, VoiceJointControlActivity::class.java)
            intent.putExtra("device", device)
            startActivity(intent)

        }

        findViewById<SimpleItemView>(R.id.item_voice_air_timed_task).setOnClickListener {

            if (!IdsUtils.isFastClick()) {
                return@setOnClickListener
            }

            val intent = Intent(this, PartnerTimedtaskActivity::class.java)
            intent.putExtra("device", device)
            startActivity(intent)

        }

        findViewById<TitleBar4>(R.id.tb_title).setOnLeftIconClickListener {

            // The back icon also reports RESULT_OK to the caller before closing.
            setResult(RESULT_OK)
            finish()

        }

    }

    /**
     * A failed response, a null list and an empty list all show the zero-task label; otherwise the
     * list size is used, so three tasks give a label with 3.
     */
    private fun getPartnerTimedTask() {

        safeLaunch {

            val response = viewModel.getInfraredDevice(device!!)

            if (response.success) {

                val dataObject = response.dataObject

                if (dataObject == null || dataObject.isEmpty()) {
                    findViewById<SimpleItemView>(R.id.item_voice_air_timed_task).setContent("已设置0个任务")
                } else {
                    findViewById<SimpleItemView>(R.id.item_voice_air_timed_task).setContent("已设置${dataObject.size}个任务")
                }

            } else {
                findViewById<SimpleItemView>(R.id.item_voice_air_timed_task).setContent("已设置0个任务")
            }

        }

    }

    /**
     * Collects the flow's single response and, on success, writes the linked-device count into the
     * joint-control row; a failed response leaves the row's text as it was.
     */
    private fun getPartnerJointControl() {

        safeLaunch {

            viewModel.getSolVoiceVirtualDevice(voiceId = device!!.id).catch { throwable ->
                //监听Flow异常
            }.collect { response ->
                if (response.success) {
                    findViewById<SimpleItemView>(R.id.item_voice_air_joint_control).setContent(
                        "已联控${response.dataObject?.size}个设备"
                    )
                }
            }

        }

    }

    /**
     * Refetches both counts so that changes made on the joint-control or timed-task screens appear
     * on return.
     */
    override fun onResume() {
        super.onResume()

        getPartnerTimedTask()
        getPartnerJointControl()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful brand-selection result closes this screen, passing RESULT_OK on to its
        // own caller.
        if (resultCode == RESULT_OK && requestCode == REQUEST_AIR_TO_CONFIGURE_NEXT) {

            setResult(RESULT_OK)
            finish()

        }

    }

}
