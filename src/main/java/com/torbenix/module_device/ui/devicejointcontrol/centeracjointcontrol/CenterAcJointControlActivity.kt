/*
 * Shows the joint-control relations of one device in a list and lets the user unbind one relation,
 * unbind all of them, or open SelectJointControlDeviceActivity to add more. The Device arrives as
 * the "device" intent extra, and its id keys every view-model call. Every path that changes
 * relations reloads the list through getfeathCenterAcJointControl once the server reports success.
 * Relation-changing actions are refused with a toast while the "id_shared_home" preference is
 * true.
 */
package com.torbenix.module_device.ui.devicejointcontrol.centeracjointcontrol

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.selectjointcontroldevice.SelectJointControlDeviceActivity
import com.torbenix.service_device.db.entity.Device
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

class CenterAcJointControlActivity : BaseViewModelActivity<CenterAcJointControlViewModel>() {
    /**
     * Set only in initView, before initData runs; later calls read device!!.id, so the activity
     * needs this extra to be present.
     */
    var device: Device? = null
    var rvAdapter = CenterAcJointControlRVAdapter()
    /**
     * Request code matched in onActivityResult to tell when the selection screen has returned.
     */
    var REQUEST_SELECT_JOINT_CONTROL = 1001
    override fun getLayoutId(): Int {
        return R.layout.activity_center_ac_joint_control
    }

    override fun initView() {
        device = intent.getParcelableExtra("device")
        findViewById<RecyclerView>(R.id.rv_recycle).layoutManager =
            NewLinearLayoutManager(AppHelper.context)
        findViewById<RecyclerView>(R.id.rv_recycle).addItemDecoration(
            LinearItemDecoration(
                context = AppHelper.context!!,
                size = 1f,
                color = ResourcesCompat.getColor(resources, R.color.grey6, null)
            )
        )
        findViewById<RecyclerView>(R.id.rv_recycle).adapter = rvAdapter
    }

    override fun initData() {
        getfeathCenterAcJointControl()
    }

    /**
     * Reloads the whole list from the server, so it is also the refresh step after every unbind or
     * add.
     */
    fun getfeathCenterAcJointControl() {
        safeLaunch {
            // Errors from the flow are swallowed by the empty catch, leaving the current list
            // shown unchanged.
            viewModel.getfeathCenterAcJointControl(device!!.id).catch {}
                .collect {
                    if (it.success) {
                        // Clearing before addAll replaces the rows rather than appending
                        // duplicates; if dataObject or acEndDeviceMessage is null the list ends up
                        // empty.
                        rvAdapter.clear()
                        it.dataObject?.acEndDeviceMessage?.let { it1 -> rvAdapter.addAll(it1) }
                        rvAdapter.notifyDataSetChanged()
                    }
                }
        }
    }


    override fun bindListener() {
        findViewById<TextView>(R.id.tv_start).setOnClickListener {
            // Actions below run only when IdsUtils.isFastClick() returns true, which gates
            // repeated taps.
            if (IdsUtils.isFastClick()) {
                // A shared home may not change joint control relations
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setOnClickListener
                }
                showClearAllDialog()
            }
        }
        // The adapter reports the tapped row's position, which is passed on to build the
        // confirmation dialog.
        rvAdapter.setDeleteItemListener { v, position ->
            if (IdsUtils.isFastClick()) {
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                    return@setDeleteItemListener
                }
                deleteCombinedControl(position)
            }
        }

        // Here the shared-home check runs before the click gate, so a blocked user gets the toast
        // on every tap.
        findViewById<TitleBar>(R.id.tb_title).setOnRightTextClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnRightTextClickListener
            }
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, SelectJointControlDeviceActivity::class.java)
                intent.putExtra("device", device)
                // The result comes back through onActivityResult with this request code.
                startActivityForResult(intent, REQUEST_SELECT_JOINT_CONTROL)
            }
        }
    }

    /**
     * The dialog text reads the row's endName when the dialog is built, but the relation id is
     * read only on confirm.
     */
    private fun deleteCombinedControl(position: Int) {
        val message =
            "确定解绑${rvAdapter.getItem(position).endName}吗?"
        val deleteDialog = CommonDialog(
            title = "解绑联控",
            content = message,
            negative = getString(R.string.common_cancel),
            positive = getString(R.string.common_sure2)
        ).apply {
            setNegativeListener {
                dismiss()
            }
            setPositiveListener {
                dismiss()
                safeLaunch {
                    // The item is looked up by position when the user confirms, so it is whatever
                    // row occupies that position at that moment.
                    val relationId = rvAdapter.getItem(position).relationId
                    // A row without relationId sends no request and shows no toast.
                    if (relationId != null) {
                        viewModel.unbindCenterAcJointControl(relationId)
                            .catch { }
                            .collect {
                                // The server message is toasted whether or not the unbind
                                // succeeded; only success triggers a reload.
                                ToastUtils.showToast(it.msg)
                                if (it.success) {
                                    getfeathCenterAcJointControl()
                                }
                            }
                    }
                }
            }
        }
        deleteDialog.show(supportFragmentManager, "delete")
    }

    /**
     * Asks for confirmation, then removes every relation of this device in one call keyed by
     * device id.
     */
    private fun showClearAllDialog() {
        val dialog = CommonDialog(
            title = "一键解绑",
            content = "您确定要一键解绑当前设备的联控关系吗？",
            negative = getString(R.string.common_cancel),
            positive = getString(R.string.common_sure2)
        ).apply {
            setPositiveListener {
                safeLaunch {
                    viewModel.deletefeathCenterAcJointControl(device!!.id)
                        .catch { }
                        .collect {
                            ToastUtils.showToast(it.msg)
                            if (it.success) {
                                getfeathCenterAcJointControl()
                            }
                        }
                }
            }
            setNegativeListener {
                dismiss()
            }
        }
        dialog.show(supportFragmentManager, "ClearAll")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both a RESULT_OK and the matching request code are needed; a cancelled selection leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_SELECT_JOINT_CONTROL) {
                getfeathCenterAcJointControl()
            }
        }

    }

}
