/*
 * Shows one gateway, passed in the "gateway" intent extra, and lets the user edit, unbind, delete
 * or clear it. initView starts the view model's gatewayInfo flow and renders it through
 * GatewayDetailInforActivityInitViewCollector. Each edit changes the shared `gateway` object and
 * then calls modifyGateway, which sends the whole object and re-renders it through
 * setGatewayState. Every editing action is refused while the "id_shared_home" preference is true.
 * Unbind and cache clearing need five counted taps before their confirm dialog opens, and the
 * timed-task count is reloaded in initData, in onResume and after a clear.
 */
package com.torbenix.module_device.ui.gateway.gatewaydetailinfor

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.adddevice.selectdevice.SelectDeviceActivity
import com.torbenix.module_device.ui.gateway.timetask.GatewayTimedTaskActivity
import com.torbenix.module_mqtt.MqttManager
import com.torbenix.service_device.db.entity.Gateway
import com.kyleduo.switchbutton.SwitchButton
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.web.OldWebActivity
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.dialog.SimpleEditDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.net.BaseResponse
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItem2View
import pers.dpal.common.widget.itemview.SimpleItemView
import pers.dpal.common.widget.titlebar.TitleBar

class GatewayDetailInforActivity : BaseViewModelActivity<GatewayDetailInforViewModel>() {
    /**
     * Request code checked in onActivityResult; the picker's result is read from its "img" extra.
     */
    val REQUEST_SELECT_IMG = 3000
    val REQUEST_TIME_TASK = 3001
    /**
     * Last name shown on screen, used as the rename dialog's default text; both the init collector
     * and setGatewayState update it.
     */
    var newname = ""

    /**
     * Single mutable copy shared by every listener, the collectors and modifyGateway. Fields are
     * changed here first and then sent whole, so a later edit also sends any earlier local change.
     */
    lateinit var gateway: Gateway

    override fun getLayoutId() = R.layout.activity_gateway_detail_infor

    override fun initView() {
        // The screen can't work without this extra: if it is absent, the !! throws before anything
        // is shown.
        gateway = intent.getParcelableExtra<Gateway>("gateway")!!

        findViewById<SimpleItem2View>(R.id.item_clear_cache).setContent("清空场景、自动化和网关定时任务")

        // Cancels any earlier gateway-info collection, so a repeated initView can't leave two
        // collectors writing the same views.
        job?.cancel()
        job = safeLaunch {
            viewModel.gatewayInfo(gateway).collect(GatewayDetailInforActivityInitViewCollector(this@GatewayDetailInforActivity))
        }
    }

    /**
     * Tracks only the info-loading coroutine; the other launches in this class are not kept.
     */
    var job: Job? = null

    override fun initData() {
        // onResume calls the same loader, so the count is requested from both places.
        getGatewayTimedTask()
    }

    override fun bindListener() {
        //移除配网
        findViewById<SimpleItem2View>(R.id.item_device_unbind).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            // Members of a shared home may not change the gateway; the same preference check
            // guards the other editing listeners.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            // The first five taps only count. Example: unbind_number goes 1 to 5 with toasts "第1次"
            // to "第5次"; on the sixth tap 5 < 5 is false and the dialog opens.
            if(unbind_number < 5){
                unbind_number++
                ToastUtils.showToast("点击五次之后，进行确认操作（第${unbind_number}次）")
                return@setOnClickListener
            }
            showUnbindGatewayDialog()
        }
        //修改名字
        findViewById<SimpleItem2View>(R.id.item_device_name).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            showSetGatewayNameDialog()
        }
        //删除
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            // Unlike the other listeners, the permission check runs before the fast-click check.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            if (!IdsUtils.isFastClick()) return@setOnRightTextClickListener
            showDeleteGatewayDialog()
        }
        //修改头像
        findViewById<SimpleItemView>(R.id.item_device_image).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            if(SPUtil.getBoolean("id_shared_home", false)){
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            // The picked image comes back in onActivityResult under REQUEST_SELECT_IMG.
            val intent = Intent(AppHelper.context, SelectDeviceActivity::class.java)
            intent.putExtra("select_img", true)
            startActivityForResult(intent, REQUEST_SELECT_IMG)
        }

        //帮助文档
        findViewById<SimpleItem2View>(R.id.item_device_help).setOnClickListener {
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            val intent = Intent(this, OldWebActivity::class.java)
            intent.putExtra(OldWebActivity.WEB_TITLE, "帮助文档")
            // Loads a help page bundled in the app's assets, so no network is needed.
            intent.putExtra(OldWebActivity.WEB_URL, "file:///android_asset/gateway_help.html")
            startActivity(intent)
        }
        //自动接纳设备
        findViewById<SwitchButton>(R.id.sb_auto_join).setOnCheckedChangeListener { _, isChecked ->
            if(!IdsUtils.isFastClick()) return@setOnCheckedChangeListener
            if(SPUtil.getBoolean("id_shared_home", false)){
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnCheckedChangeListener
            }
            // The thumb image is set by hand to follow the checked state; zdrwbz stores "Y" or
            // "N", the same values the collectors compare against.
            if (isChecked) {
                findViewById<SwitchButton>(R.id.sb_auto_join).setThumbDrawableRes(R.drawable.yuan_true)
                gateway.zdrwbz = "Y"
            } else {
                findViewById<SwitchButton>(R.id.sb_auto_join).setThumbDrawableRes(R.drawable.yuan_false)
                gateway.zdrwbz = "N"
            }
            modifyGateway()
        }
        //推送 消息
        findViewById<SwitchButton>(R.id.sb_auto_news).setOnCheckedChangeListener { _, isChecked ->
            if(!IdsUtils.isFastClick()) return@setOnCheckedChangeListener
            if(SPUtil.getBoolean("id_shared_home", false)){
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnCheckedChangeListener
            }
            if (isChecked) {
                findViewById<SwitchButton>(R.id.sb_auto_news).setThumbDrawableRes(R.drawable.yuan_true)
                // Push flag is stored as 1 or 0, matching the collector's `gatewayPush == 1`
                // check.
                gateway.gatewayPush = 1
            } else {
                findViewById<SwitchButton>(R.id.sb_auto_news).setThumbDrawableRes(R.drawable.yuan_false)
                gateway.gatewayPush = 0
            }
            modifyGateway()
        }

        // 网关定时任务
        findViewById<SimpleItem2View>(R.id.item_timed_task).setOnClickListener {
            if(!IdsUtils.isFastClick()) return@setOnClickListener

            val intent = Intent(AppHelper.context, GatewayTimedTaskActivity::class.java)
            // The Parcelable cast selects the Parcelable putExtra overload; the key here is
            // "GATEWAY", not the "gateway" key this screen reads.
            intent.putExtra("GATEWAY", gateway as Parcelable)
            startActivityForResult(intent, REQUEST_TIME_TASK)
        }

        // 清理场景、自动化
        findViewById<SimpleItem2View>(R.id.item_clear_cache).setOnClickListener {
            if(!IdsUtils.isFastClick()) return@setOnClickListener
            if(SPUtil.getBoolean("id_shared_home", false)){
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            // Same five-tap rule as unbind, but with its own counter `number`.
            if(number < 5){
                number++
                ToastUtils.showToast("点击五次之后，进行确认操作（第${number}次）")
                return@setOnClickListener
            }
            showSetGatewayClearDialog()
        }
    }

    /**
     * Both counters go back to 0 only when a button in their confirm dialog is pressed.
     */
    var number = 0
    var unbind_number = 0

    private fun showUnbindGatewayDialog() {
        // These strings come from module_user's resources, not from this module.
        val unBindTitle = getString(com.torbenix.module_user.R.string.setting_unbinding_gateway)
        val unBindMessage = getString(com.torbenix.module_user.R.string.setting_unbinding_gateway_content)
        val unBindNegativeText = getString(com.torbenix.module_user.R.string.common_cancel)
        val unBindPositiveText = getString(com.torbenix.module_user.R.string.common_sure2)

        val unBindDialog = CommonDialog(unBindTitle, unBindMessage, unBindNegativeText, unBindPositiveText)
        unBindDialog.setNegativeListener {
            unbind_number = 0
            unBindDialog.dismiss()
        }
        unBindDialog.setPositiveListener {
            unbind_number = 0
            unbindGateway()
        }
        unBindDialog.show(supportFragmentManager, "unbindinggateway")
    }

    private fun unbindGateway() {
        safeLaunch {
            viewModel.unbindingGateway()
                .catch {

                }.collect {
                    // The response is cast without a check; success and msg decide the outcome.
                    val response = it as BaseResponse<Boolean?>
                    ToastUtils.showToast(response.msg)
                    if (response.success) {
                        // Drops the three MQTT topics built from the zigbee MAC. Example: MAC "A1"
                        // gives "A1", "A1_Fhwise" and "zyzn/api/device/A1/#". RESULT_OK then tells
                        // the caller that the gateway is gone.
                        MqttManager.getInstance().unSubscribeTopic(gateway.zigbeeMac!!)
                        MqttManager.getInstance().unSubscribeTopic(gateway.zigbeeMac + "_Fhwise")
                        MqttManager.getInstance()
                            .unSubscribeTopic("zyzn/api/device/${gateway.zigbeeMac}/#")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
        }
    }

    private fun showDeleteGatewayDialog() {
        val deleteTitle = getString(R.string.gateway_detail_delete_title)
        val deleteMessage = getString(R.string.gateway_detail_delete_content)
        val deleteNegativeText = getString(R.string.common_cancel)
        val deletePositiveText = getString(R.string.common_sure2)

        val deleteDialog = CommonDialog(deleteTitle, deleteMessage, deleteNegativeText, deletePositiveText)
        deleteDialog.setNegativeListener {
            deleteDialog.dismiss()
        }
        deleteDialog.setPositiveListener {
            deleteDialog.dismiss()
            // The delete request runs through the dialog's safeLaunch; its response is handled by
            // GatewayDetailInforDeleteCollector.
            deleteDialog.safeLaunch {
                viewModel.deleteGateway(gateway)
                    .catch {
                        ToastUtils.showToast(it.message)
                    }.collect(GatewayDetailInforDeleteCollector(this@GatewayDetailInforActivity))
            }
        }
        deleteDialog.show(supportFragmentManager, "delete")
    }

    private fun showSetGatewayClearDialog() {
        val cancel = getString(R.string.common_cancel)
        val ensure = getString(R.string.common_sure2)
        // The message warns that clearing removes every scene, automation and gateway timed task
        // in the current home.
        val clearDialog = CommonDialog("清理缓存", "清理缓存会清空当前家庭下所有场景、自动化以及网关定时任务，是否确定清理？", cancel, ensure)
        clearDialog.setNegativeListener {
            number = 0
            clearDialog.dismiss()
        }
        clearDialog.setPositiveListener {
            number = 0
            clearDialog.dismiss()
            clearDialog.safeLaunch {
                val flow = viewModel.clearGateway(gateway)
                flow.catch {
                    ToastUtils.showToast(it.message)
                }.collect {
                    // The count is reloaded whether or not the clear succeeded.
                    getGatewayTimedTask()
                    if(it.success){
                        ToastUtils.showToast("清理成功")
                    } else {
                        ToastUtils.showToast(it.msg)
                    }
                }
            }
        }
        clearDialog.show(supportFragmentManager, "clear")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SELECT_IMG) {
            // With no "img" extra the current URL is kept, so an unchanged image is still sent
            // through modifyGateway.
            val img = data?.getStringExtra("img") ?: gateway.imgUrl

            gateway.imgUrl = img
            findViewById<SimpleItemView>(R.id.item_device_image).setRightIcon(gateway.imgUrl!!)
            modifyGateway()
        }
    }

    private fun showSetGatewayNameDialog() {
        val setNicknameTitle = getString(R.string.gateway_detail_modify_name)
        val setNicknameDefaultText = newname
        val setNicknameNegativeText = getString(R.string.common_cancel)
        val setNicknamePositiveText = getString(R.string.common_sure2)

        val setNameDialog = SimpleEditDialog(setNicknameTitle, setNicknameDefaultText, setNicknameNegativeText, setNicknamePositiveText)
        setNameDialog.setNegativeListener {
            setNameDialog.dismiss()
        }
        setNameDialog.setPositiveListener { name ->
            gateway.name = name
            setNameDialog.dismiss()
            modifyGateway()
        }
        setNameDialog.show(supportFragmentManager, "set_name")
    }

    private fun modifyGateway() {
        safeLaunch {
            // Any emission re-renders from the local object, whatever the response contains; this
            // flow has no catch.
            viewModel.modifyGateway(gateway).collect {
                setGatewayState()
            }
        }
    }

    /**
     * Re-renders from the local `gateway`; unlike the init collector it leaves the version rows,
     * the push switch and the timed-task row alone.
     */
    private fun setGatewayState() {
        findViewById<SimpleItemView>(R.id.item_device_image).setRightIcon(gateway.imgUrl!!)
        findViewById<SimpleItem2View>(R.id.item_device_name).setContent(gateway.name!!)
        newname = gateway.name!!
        val format = SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss")

        // switchTime is read as epoch milliseconds and formatted in the device's default time
        // zone.
        val date = format.format(Date(gateway.switchTime))
        findViewById<SimpleItem2View>(R.id.item_device_time).setContent(date)
        findViewById<SimpleItem2View>(R.id.item_device_mac).setContent(gateway.zigbeeMac!!)
        findViewById<SimpleItem2View>(R.id.item_device_wifi).setContent(gateway.wifiMac!!)
        findViewById<SwitchButton>(R.id.sb_auto_join).setCheckedNoEvent(gateway.zdrwbz == "Y")
        if (gateway.zdrwbz == "Y") {
            findViewById<SwitchButton>(R.id.sb_auto_join).setThumbDrawableRes(R.drawable.yuan_true)
        } else {
            findViewById<SwitchButton>(R.id.sb_auto_join).setThumbDrawableRes(R.drawable.yuan_false)
        }
        // Only the auto-join switch is disabled; the push switch stays enabled, and its listener's
        // permission check refuses the change.
        if(SPUtil.getBoolean("id_shared_home", false)){
            findViewById<SwitchButton>(R.id.sb_auto_join).isEnabled = false
        }
    }

    private fun getGatewayTimedTask(){
        safeLaunch {
            val flow = viewModel.getGatewayTimedTask(gateway)
            flow.catch {
                Log.d("getGatewayTimedTask: ", "${it.message}")
            }.collect {
                // A null or empty list both display a count of 0.
                if(it.dataObject.isNullOrEmpty()){
                    findViewById<SimpleItem2View>(R.id.item_timed_task).setContent("已设置0个任务")
                } else {
                    findViewById<SimpleItem2View>(R.id.item_timed_task).setContent("已设置${it.dataObject!!.size}个任务")
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the count each time the screen resumes, which also covers returning from the
        // timed-task screen.
        getGatewayTimedTask()
    }
}
