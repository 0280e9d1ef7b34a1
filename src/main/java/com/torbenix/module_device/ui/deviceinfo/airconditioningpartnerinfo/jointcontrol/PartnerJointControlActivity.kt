/*
 * Shows the joint-control links of the device passed in the intent under "device", and lets the
 * user unbind one link or all of them, or open a selection screen to add more. initView stores the
 * device and sets up the list, and initData then loads it through getPartnerJointControl. That
 * method collects a view-model flow and replaces the adapter contents. Every change reloads the
 * whole list through that same method: a single unbind, a clear-all, or returning from the
 * selection screen with RESULT_OK. A SharedPreferences flag for shared homes blocks all three
 * editing actions with a toast.
 */
package com.torbenix.module_device.ui.deviceinfo.airconditioningpartnerinfo.jointcontrol

import android.app.Activity
import android.content.Intent
import androidx.core.content.res.ResourcesCompat
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.devicejointcontrol.centeracjointcontrol.CenterAcJointControlRVAdapter
import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlDeviceActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.activity_partner_joint_control.*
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

class PartnerJointControlActivity : BaseViewModelActivity<PartnerJointControlViewModel>() {


    /**
     * Null until initView reads the intent extra. Every later use dereferences it with !!, so
     * starting this screen without a "device" extra crashes on the first load.
     */
    var device: Device? = null
    var rvAdapter = CenterAcJointControlRVAdapter()
    /**
     * Request code that onActivityResult matches to decide whether to reload after the selection
     * screen returns.
     */
    var REQUEST_SELECT_JOINT_CONTROL = 1001


    override fun getLayoutId(): Int {
        return R.layout.activity_partner_joint_control
    }

    override fun initView() {

        device = intent.getParcelableExtra("device")
        rv_recycle.layoutManager = NewLinearLayoutManager(AppHelper.getContext())
        rv_recycle.addItemDecoration(LinearItemDecoration(AppHelper.getContext()!!, 1f, ResourcesCompat.getColor(resources, R.color.grey6, null)))
        rv_recycle.adapter = rvAdapter
    }

    override fun initData() {
        getPartnerJointControl()
    }


    /**
     * Clears and refills the adapter only when the response reports success. A failed call, or an
     * exception swallowed by the empty catch, leaves the current list untouched. A successful
     * response with no dataObject or messages leaves the list empty.
     */
    fun getPartnerJointControl() {
        safeLaunch {
            viewModel.getfeathCenterAcJointControl(device!!.id).catch {

            }.collect {
                if (it.success) {
                    rvAdapter.clear()
                    it.dataObject?.acEndDeviceMessage?.let { messages -> rvAdapter.addAll(messages) }
                    rvAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun bindListener() {
        tv_clear.setOnClickListener {
            // The click goes ahead only when IdsUtils.isFastClick() returns true. Otherwise it is
            // dropped with no feedback.
            if (!IdsUtils.isFastClick()) return@setOnClickListener
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            showClearAllDialog()
        }
        rvAdapter.setDeleteItemListener { _, position ->
            if (!IdsUtils.isFastClick()) return@setDeleteItemListener
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                deleteCombinedControl(position)
            }

        }

        tb_title.setOnRightTextClickListener {
            // Here the shared-home check runs before the click-rate check, so a blocked user sees
            // the toast even on rapid taps.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            if (!IdsUtils.isFastClick()) return@setOnRightTextClickListener
            val intent = Intent(this@PartnerJointControlActivity, SelectJointControlDeviceActivity::class.java)
            intent.putExtra("device", device)
            startActivityForResult(intent, REQUEST_SELECT_JOINT_CONTROL)
        }
    }

    private fun deleteCombinedControl(position: Int) {
        // The item is looked up by the position captured at click time. It is read again after
        // confirmation, so the list must not reload while the dialog is open.
        val message = "确定解绑" + rvAdapter.getItem(position).endName + "吗?"
        val dialog = CommonDialog("解绑联控", message, getString(R.string.common_cancel), getString(R.string.common_sure2))
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            // The request runs in the dialog's scope, started after the dialog has been dismissed.
            dialog.safeLaunch {

                // An item without a relationId sends no request and shows no toast.
                rvAdapter.getItem(position).relationId?.let { it1 ->
                    viewModel.unbindCenterAcJointControl(it1).catch {

                    }.collect {
                        // The server message is shown whether or not the unbind succeeded. Only
                        // success triggers a reload.
                        ToastUtils.showToast(it.msg)
                        if (it.success) {
                            getPartnerJointControl()
                        }
                    }
                }
            }
        }
        dialog.show(supportFragmentManager, "delete")
    }

    private fun showClearAllDialog() {
        val message = "您确定要一键解绑当前设备的联控关系吗？"
        val dialog = CommonDialog("一键解绑", message, getString(R.string.common_cancel), getString(R.string.common_sure2))
        dialog.setPositiveListener {
            dialog.safeLaunch {
                // Unbinds every link of this device in one request, keyed by the device id rather
                // than by a relation id.
                viewModel.deletefeathCenterAcJointControl(device!!.id).catch {

                }.collect {

                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        getPartnerJointControl()
                    }
                }
            }
        }
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.show(supportFragmentManager, "ClearAll")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled selection, or any other request code, leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_JOINT_CONTROL) {
                getPartnerJointControl()
            }
        }

    }

}
