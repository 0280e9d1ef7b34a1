/*
 * Shows the joint-control voice virtual devices of the device passed in the intent, and lets the
 * user unbind one or open a screen to add one. getVoiceJointControl is the single loader; it runs
 * from initData, after a successful unbind and after the add screen returns OK. Each load rebuilds
 * both the adapter and voiceVirtuals from the response, so the two lists stay in step. Unbinding
 * and adding are both blocked with a toast when the shared-home flag in SPUtil is set.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.voicejointcontrol

import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.airconditioner.toconfigure.select.SelectVoiceJointControlBindActivity
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.dimming.VoiceDimmingViewModel
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.activity_voice_joint_control.*
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

class VoiceJointControlActivity : BaseViewModelActivity<VoiceDimmingViewModel>() {
    /**
     * Filled from the "device" extra in initView; getVoiceJointControl dereferences it with !!, so
     * it needs initView to have run first and the extra to be present.
     */
    var device: Device? = null
    var rvAdapter: VoiceJointControlRVAdapter = VoiceJointControlRVAdapter()
    /**
     * Matched in onActivityResult to recognise the return from the selection screen.
     */
    var REQUEST_SELECT_JOINT_CONTROL = 1001
    /**
     * Kept as a copy of the adapter's items so the current bindings can be passed to the selection
     * screen as "virtual".
     */
    var voiceVirtuals: ArrayList<VoiceVirtual> = ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_voice_joint_control
    }

    override fun initView() {
        device = intent.getParcelableExtra("device")
        rv_recycle.layoutManager = NewLinearLayoutManager(AppHelper.context)
        rv_recycle.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                1F,
                ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        rv_recycle.adapter = rvAdapter
    }

    override fun initData() {
        getVoiceJointControl()
    }

    override fun bindListener() {
        // The fast-click check runs before the permission check here, while the title handler
        // below checks permission first.
        rvAdapter.setDeleteItemListener { _, position ->
            if (IdsUtils.isFastClick()) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setDeleteItemListener
                }
                deleteCombinedControl(position)
            }
        }
        tb_title.setOnRightTextClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, SelectVoiceJointControlBindActivity::class.java)
                intent.putExtra("device", device)
                intent.putParcelableArrayListExtra("virtual", voiceVirtuals)
                startActivityForResult(intent, REQUEST_SELECT_JOINT_CONTROL)
            }
        }
    }

    /**
     * 查询虚拟设备
     */
    fun getVoiceJointControl() {
        // The empty catch drops errors, and an unsuccessful response is ignored too; in both cases
        // the list on screen stays as it was.
        safeLaunch {
            viewModel.getSolVoiceVirtualDevice(device!!.id)
                .catch { }.collect {
                    if (it.success) {
                        // Both lists are cleared before refilling so that repeated refreshes don't
                        // add the same entries again.
                        voiceVirtuals.clear()
                        rvAdapter.clear()
                        var count = 0
                        it.dataObject?.let {
                            // The type match is case-sensitive, and items of any other type are
                            // left out of both lists.
                            for (item in it) {
                                //空调和空调面板才有联控
                                if (item.virtualType.equals(
                                        "acController",
                                        false
                                    ) || item.virtualType.equals(
                                        "acPanel",
                                        false
                                    )
                                ) {
                                    rvAdapter.add(item)
                                    count++
                                    voiceVirtuals.add(item)
                                }
                            }
                        }
                        // The add button hides at two entries. For example, one acController gives
                        // count 1 and the button shows; an acController plus an acPanel gives 2
                        // and it hides. A null dataObject gives 0, an empty list and a visible
                        // button.
                        if (count >= 2) {
                            tb_title.setRightTextVisibility(false)
                        } else {
                            tb_title.setRightTextVisibility(true)
                        }
                        rvAdapter.notifyDataSetChanged()
                    }
                }
        }
    }

    private fun deleteCombinedControl(position: Int) {
        // The item is read by position here for the message, and read again by position when the
        // user confirms.
        val dialogContent = "确定解绑" + rvAdapter.getItem(position).virtualName + "吗?"
        val cancelBtn = getString(R.string.common_cancel)
        val sureBtn = getString(R.string.common_sure2)
        val dialog = CommonDialog("解绑联控", dialogContent, cancelBtn, sureBtn)
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            // The request starts after the dialog is dismissed and runs through the dialog's
            // safeLaunch.
            dialog.safeLaunch {
                val id = rvAdapter.getItem(position).id
                // If the item has no id, no request is sent and no toast appears.
                id?.let {
                    viewModel.deleteSolVoiceDelVirtualDevice(id)
                        .catch { }.collect {
                            // The server message is shown whether or not the unbind succeeded;
                            // only a success triggers a reload.
                            ToastUtils.showToast(it.msg)
                            if (it.success) {
                                //去除联控成功，请求联控设备
                                getVoiceJointControl()

                            }
                        }
                }
            }
        }
        dialog.show(supportFragmentManager, "delete")
    }

    /**
     * 联控回来刷新
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results and other request codes leave the list unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_JOINT_CONTROL) {
            getVoiceJointControl()
        }
    }

}
