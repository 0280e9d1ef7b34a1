/*
 * Shows the curtain part of a device info screen and sends curtain commands for the device given
 * to the base class. initChildView hides the open, close, delete and details rows unless the
 * device's od equals one fixed code, then launches the status and settings blocks. initChildData
 * re-applies row visibility on every device emission from the view model. bindChildListener wires
 * the rows: reverse asks for confirmation, details opens another screen, and the three setting
 * rows get listener classes. The action classes in this package reach switchStatusCurtain through
 * that listener's fragment.
 */
package com.torbenix.module_device.ui.deviceinfo.curtaininfo

import android.content.Intent
import android.view.View
import com.torbenix.module_device.R
import com.torbenix.module_device.ui.deviceinfo.DeviceInfoFragment
import com.torbenix.module_device.ui.temperature.details.Informationequipment.InformationEquipmentActivity
import com.torbenix.service_device.db.entity.Device
import java.io.Serializable
import java.util.ArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import pers.dpal.common.dialog.CommonDialog
import pers.dpal.common.entity.GroupCheck
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.itemview.SimpleItemView

class CurtainInfoFragment(mDevice: Device) : DeviceInfoFragment<CurtainInfoViewModel>(mDevice) {

    override fun getChildLayoutId(): Int = R.layout.fragment_curtain_info

    /**
     * Handed to the details screen as the "group" extra; java.util.ArrayList is Serializable, so
     * the cast holds.
     */
    var group = ArrayList<GroupCheck>()
    /**
     * Keeps the status block's coroutine so that a repeat call to initChildView cancels the
     * earlier one first, leaving only one running.
     */
    var job: Job? = null

    override fun initChildView() {
        // On a match nothing is hidden here, so the rows keep their layout visibility until
        // initChildData changes them.
        if (mDevice.od != "0FAA0E02") {
            requireView().findViewById<SimpleItemView>(R.id.si_setting_open).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_setting_open).visibility = View.GONE
            requireView().findViewById<SimpleItemView>(R.id.si_setting_close).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_setting_close).visibility = View.GONE
            requireView().findViewById<SimpleItemView>(R.id.si_setting_delete).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_setting_delete).visibility = View.GONE
            requireView().findViewById<SimpleItemView>(R.id.item_device_datails).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_datails).visibility = View.GONE
            requireView().findViewById<SimpleItemView>(R.id.item_device_datails).visibility = View.GONE
            requireView().findViewById<View>(R.id.line_datails).visibility = View.GONE
        }
        job?.cancel()
        job = safeLaunch(DeviceStatusBlock(this))
        // No handle is kept, so a repeat call starts another settings block beside the earlier
        // one.
        safeLaunch(SettingsStateBlock(this))
    }

    override fun initChildData() {
        safeLaunch {
            // The empty catch absorbs upstream errors, which ends collection without an error.
            // Each emission runs the loop below again.
            viewModel.observeDevice(mDevice.id).catch {  }.collect { device ->
                loop@ for (s in device.prodInformation?.prodFunction ?: return@collect) {
                    // A null prodInformation or prodFunction returns for that emission and leaves
                    // the rows as they are, and so does an empty list. Entries are read in order:
                    // each non-"91" entry hides the three setting rows, and the first "91" shows
                    // them and stops the loop. So the rows end visible exactly when "91" is
                    // present. For example, ["12","91","30"] hides, then shows, and "30" is never
                    // read.
                    when (s) {
                        "91" -> {
                            requireView().findViewById<SimpleItemView>(R.id.si_setting_open).visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.line_setting_open).visibility = View.VISIBLE
                            requireView().findViewById<SimpleItemView>(R.id.si_setting_close).visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.line_setting_close).visibility = View.VISIBLE
                            requireView().findViewById<SimpleItemView>(R.id.si_setting_delete).visibility = View.VISIBLE
                            requireView().findViewById<View>(R.id.line_setting_delete).visibility = View.VISIBLE
                            // In both branches the details row follows od alone, matching
                            // initChildView.
                            if (device.od != "0FAA0E02") {
                                requireView().findViewById<SimpleItemView>(R.id.item_device_datails).visibility = View.GONE
                                requireView().findViewById<View>(R.id.line_datails).visibility = View.GONE
                            } else {
                                requireView().findViewById<View>(R.id.line_datails).visibility = View.VISIBLE
                                requireView().findViewById<SimpleItemView>(R.id.item_device_datails).visibility = View.VISIBLE
                            }
                            break@loop
                        }
                        else -> {
                            requireView().findViewById<SimpleItemView>(R.id.si_setting_open).visibility = View.GONE
                            requireView().findViewById<View>(R.id.line_setting_open).visibility = View.GONE
                            requireView().findViewById<SimpleItemView>(R.id.si_setting_close).visibility = View.GONE
                            requireView().findViewById<View>(R.id.line_setting_close).visibility = View.GONE
                            requireView().findViewById<SimpleItemView>(R.id.si_setting_delete).visibility = View.GONE
                            requireView().findViewById<View>(R.id.line_setting_delete).visibility = View.GONE
                            if (device.od != "0FAA0E02") {
                                requireView().findViewById<SimpleItemView>(R.id.item_device_datails).visibility = View.GONE
                                requireView().findViewById<View>(R.id.line_datails).visibility = View.GONE
                            } else {
                                requireView().findViewById<SimpleItemView>(R.id.item_device_datails).visibility = View.VISIBLE
                                requireView().findViewById<View>(R.id.line_datails).visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        }
    }


    override fun bindChildListener() {
        requireView().findViewById<SimpleItemView>(R.id.item_reverse).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // A true shared-home flag (default false) gets only a toast and no dialog.
                if (SPUtil.getBoolean("id_shared_home", false)) {
                    ToastUtils.showToast("分享家庭没有该权限")
                } else {
                    val mDialog = CommonDialog(
                        getString(R.string.curtain_reverse_title),
                        getString(R.string.curtain_reverse_content),
                        getString(R.string.common_cancel),
                        getString(R.string.common_sure2)
                    )
                    // Runs only when the user confirms.
                    mDialog.setPositiveListener {
                        // The choice reads od, as the row visibility does.
                        if (mDevice.od != "0FAA0E02") {
                            reverseCurtain()
                        } else {
                            reverseIntelligenceCurtain()
                        }
                    }
                    mDialog.setNegativeListener(CurtainReverseCancelListener(mDialog))
                    // The dialog is hosted by the child fragment manager under the tag "oneKey".
                    mDialog.show(childFragmentManager, "oneKey")
                }
            }
        })
        requireView().findViewById<SimpleItemView>(R.id.item_device_datails).setOnClickListener {
            // The details screen opens only when isFastClick returns true.
            if (IdsUtils.isFastClick()) {
                // The device is posted as a sticky event before the activity starts, so it is
                // still held by EventBus when the new screen registers.
                EventBus.getDefault().postSticky(mDevice)
                val intent = Intent(activity, InformationEquipmentActivity::class.java)
                intent.putExtra("group", group as Serializable)
                startActivity(intent)
            }
        }
        // Each setting row gets a listener built on this fragment. The action classes call
        // switchStatusCurtain through that listener's fragment with "SetUpStream", "SetDownStream"
        // or "DeleteTrip".
        requireView().findViewById<SimpleItemView>(R.id.si_setting_open).setOnClickListener(SettingOpenClickListener(this))
        requireView().findViewById<SimpleItemView>(R.id.si_setting_close).setOnClickListener(SettingCloseClickListener(this))
        requireView().findViewById<SimpleItemView>(R.id.si_setting_delete).setOnClickListener(SettingDeleteClickListener(this))
    }

    /**
     * Internal so the action classes can call it. It awaits the view model's response and shows a
     * success or failure toast according to response.success, with no retry.
     */
    internal fun switchStatusCurtain(mode: String) {
        safeLaunch {
            val response = viewModel.switchStatusCurtain(mDevice, mode)
            if (response.success) {
                ToastUtils.showToast("发送成功！")
            } else {
                ToastUtils.showToast("发送失败，请重试！")
            }
        }
    }

    /**
     * 窗帘反接
     */
    internal fun reverseCurtain() {
        // Errors go to ReverseCurtainErrorHandler and emitted values go to
        // ReverseCurtainCollector; the toasts, if any, come from those classes.
        safeLaunch {
            viewModel.reverseCurtain(mDevice)
                .catch(ReverseCurtainErrorHandler())
                .collect(ReverseCurtainCollector())
        }
    }

    /**
     * 智能窗帘反接
     */
    internal fun reverseIntelligenceCurtain() {
        // Uses the same pattern as reverseCurtain, but with the intelligent-curtain call and its
        // own handler and collector.
        safeLaunch {
            viewModel.reverseIntelligenceCurtain(mDevice)
                .catch(ReverseIntelligenceCurtainErrorHandler())
                .collect(ReverseIntelligenceCurtainCollector())
        }
    }

    companion object {
        /**
         * Only forwards the device to the constructor.
         */
        fun newInstance(device: Device): CurtainInfoFragment {
            return CurtainInfoFragment(device)
        }
    }
}
