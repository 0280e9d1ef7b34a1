/*
 * Shows which dimming light or group this device's voice control is bound to, and lets the user
 * add, change or unbind that binding. The only refresh path is getSolVoiceVirtualDimmingDevice. It
 * fetches the device's voice virtual entries and keeps the first one whose virtualType contains
 * "dimming". It then observes the bound group or device to fill in the name label, and switches
 * between the add prompt and the bound view. A refresh runs from initData, from a "voice"
 * VoiceMessage on EventBus, after a successful unbind, and when VoiceAddDeviceActivity returns
 * RESULT_OK. The fields voiceVirtual and display carry the last refresh's result to the click
 * handlers.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.dimming

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.VoiceAddDeviceActivity
import com.torbenix.service_device.db.entity.Device
import kotlinx.android.synthetic.main.voice_dimming_fragment.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import pers.dpal.common.app.AppHelper
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.dialog.CommonVoiceDialog
import pers.dpal.common.dialog.setUpVoiceDeviceDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.NewLinearLayoutManager
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils

/**
 * The Device given here goes to the base class and is read back as mDevice: its id drives the
 * fetch, and the whole object is passed to VoiceAddDeviceActivity.
 */
class VoiceDimmingFragment(device: Device) :
    BaseDeviceDetail1Fragment<VoiceDimmingViewModel>(device) {

    companion object {
        fun newInstance(device: Device): VoiceDimmingFragment {
            return VoiceDimmingFragment(device)
        }
    }

    /**
     * Each refresh cancels this Job before starting a new one, so an older fetch still in flight
     * cannot overwrite the views after a newer one.
     */
    var dimmingJob: Job? = null
    /**
     * Lives as long as the fragment, not the view, so initView reattaches the same instance each
     * time the view is created.
     */
    var adapter = VoiceDimmingRVAdapter()


    /**
     * The dimming entry chosen by the last refresh, or null when none matched; the update flow
     * passes it as an extra and the unbind flow sends its id.
     */
    var voiceVirtual: VoiceVirtual? = null
    /**
     * Set during the refresh loop and read right after it to decide whether the bound views or the
     * add prompt are shown.
     */
    var display = false

    /**
     * Both request codes end in the same refresh, because onActivityResult checks only the result
     * code.
     */
    private val VOICE_ADD_DIMMING = 1002
    private val VOICE_UPDATE_DIMMING = 1003

    override fun getLayoutId() = R.layout.voice_dimming_fragment

    override fun initData() {
        getSolVoiceVirtualDimmingDevice()
    }

    override fun initView() {
        // Registered here and unregistered in onDestroyView, so events arrive only while the
        // view exists.
        EventBus.getDefault().register(this)
        rv_tips.layoutManager = NewLinearLayoutManager(context)
        rv_tips.addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                13f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        rv_tips.adapter = adapter
        // The list is cleared first because the adapter outlives the view, so a recreated view
        // would otherwise show the phrases twice.
        adapter.apply {
            clear()

            add("打开调光灯")
            add("关闭调光灯")
            add("调光灯亮一点")
            add("调光灯暗一点")
            add("调光灯冷一点")
            add("调光灯暖一点")
            add("调光灯最暖")
            add("调光灯最冷")
            add("调光灯最亮")
            add("调光灯最暗")
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Delivered on the main thread because the refresh it starts ends up touching views; any type
     * other than "voice" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(voiceMessage: VoiceMessage) {
        when (voiceMessage.type) {
            "voice" -> {
                getSolVoiceVirtualDimmingDevice()
            }
        }
    }


    private fun getSolVoiceVirtualDimmingDevice() {
        dimmingJob?.cancel()
        dimmingJob = safeLaunch {
            // The empty catch swallows failures, so a failed fetch leaves the views as the
            // previous refresh left them.
            viewModel.getSolVoiceVirtualDevice(mDevice.id)
                .catch { }
                .collect {
                    // A null or empty list goes to the else branch below and shows the add prompt.
                    if (!it.dataObject.isNullOrEmpty()) {
                        it.dataObject?.let { list ->
                            for (voiceVirtual in list) {
                                // Walks the list in order: a non-matching entry clears
                                // voiceVirtual and display, and a matching one sets them and
                                // breaks. For [switch, dimming, dimmingGroup] the second entry is
                                // kept and display ends true; for [dimming, switch] the first is
                                // kept, because the loop stops before the switch can clear it.
                                if (voiceVirtual.virtualType!!.contains("dimming")) {
                                    this@VoiceDimmingFragment.voiceVirtual = voiceVirtual
                                    display = true
                                    //获取群组
                                    if (voiceVirtual.virtualType?.contains("Group") == true) {
                                        // This inner launch is not stored in dimmingJob; while its
                                        // flow keeps emitting, the label follows later changes to
                                        // the group.
                                        safeLaunch {
                                            voiceVirtual.endDeviceId?.let { endDeviceId ->
                                                viewModel.observeVoiceGroup(endDeviceId)
                                                    .catch {
                                                    }
                                                    .collect { group ->
                                                        if (group == null) {
                                                            // With no group found, the saved virtualName is
                                                            // shown in white if there is one; otherwise a red
                                                            // text asks the user to rebind.
                                                            if (!voiceVirtual.virtualName.isNullOrEmpty()) {
                                                                tv_dimming_name.text = voiceVirtual.virtualName
                                                                tv_dimming_name.setTextColor(
                                                                    Color.parseColor("#ffffff")
                                                                )
                                                            } else {
                                                                tv_dimming_name.text = "该群组已删除，请重新绑定"
                                                                tv_dimming_name.setTextColor(
                                                                    Color.parseColor("#ff0000")
                                                                )
                                                            }
                                                        } else {
                                                            // A live group's current name takes priority over
                                                            // the stored virtualName.
                                                            tv_dimming_name.text = group.name
                                                            tv_dimming_name.setTextColor(Color.parseColor("#ffffff"))
                                                        }
                                                    }
                                            }
                                        }
                                    } else {
                                        //单控
                                        safeLaunch {
                                            voiceVirtual.endDeviceId?.let { endDeviceId ->
                                                viewModel.observeVoiceDevice(endDeviceId)
                                                    .catch {
                                                    }
                                                    .collect { dimmingDevice ->
                                                        if (dimmingDevice == null) {
                                                            // Same fallback as the group branch with the test
                                                            // written the other way round: an empty virtualName
                                                            // shows the red rebind text, and a non-empty one is
                                                            // shown in white.
                                                            if (voiceVirtual.virtualName.isNullOrEmpty()) {
                                                                tv_dimming_name.text = "该设备已删除，请重新绑定"
                                                                tv_dimming_name.setTextColor(
                                                                    Color.parseColor("#ff0000")
                                                                )
                                                            } else {
                                                                tv_dimming_name.text = voiceVirtual.virtualName
                                                                tv_dimming_name.setTextColor(
                                                                    Color.parseColor("#ffffff")
                                                                )
                                                            }
                                                        } else {
                                                            // A live device's current name takes priority over
                                                            // the stored virtualName.
                                                            tv_dimming_name.text = dimmingDevice.name
                                                            tv_dimming_name.setTextColor(Color.parseColor("#ffffff"))
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                    break
                                } else {
                                    this@VoiceDimmingFragment.voiceVirtual = null
                                    display = false
                                }
                            }
                        }
                        // The bound view hides the add icon and text and shows the name row, the
                        // two tips and the example phrase list; the other branch does the reverse.
                        if (display) {
                            img_add.visibility = View.GONE
                            tv_add.visibility = View.GONE
                            cl_dimming_name.visibility = View.VISIBLE
                            tv_tips.visibility = View.VISIBLE
                            tv_tips2.visibility = View.VISIBLE
                            rv_tips.visibility = View.VISIBLE
                        } else {
                            // The label is hidden here, but its colour is reset to white so that a
                            // later binding does not start in the red deleted-state colour.
                            tv_dimming_name.setTextColor(Color.parseColor("#ffffff"))
                            img_add.visibility = View.VISIBLE
                            tv_add.visibility = View.VISIBLE
                            cl_dimming_name.visibility = View.GONE
                            tv_tips.visibility = View.GONE
                            tv_tips2.visibility = View.GONE
                            rv_tips.visibility = View.GONE
                        }
                    } else {
                        // Same reset as the no-match branch, for a null or empty result.
                        tv_dimming_name.setTextColor(Color.parseColor("#ffffff"))
                        img_add.visibility = View.VISIBLE
                        tv_add.visibility = View.VISIBLE
                        cl_dimming_name.visibility = View.GONE
                        tv_tips.visibility = View.GONE
                        tv_tips2.visibility = View.GONE
                        rv_tips.visibility = View.GONE
                    }
                }
        }
    }

    override fun bindListener() {
        // The name row is visible only when display is true, so its dialog always works on the
        // entry the last refresh chose.
        cl_dimming_name.setOnClickListener {
            // When the "id_shared_home" flag is set, the click ends with a toast and no dialog or
            // activity opens.
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            // The dialog opens only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val desDialog = setUpVoiceDeviceDialog()
                desDialog.setUnbindListener {
                    unbindDialog()
                }
                // Updating reuses the add activity with the same "dimming" type, plus the current
                // voiceVirtual, so that activity receives the entry being replaced.
                desDialog.setUpdateListener {
                    val intent =
                        Intent(
                            desDialog.activity,
                            VoiceAddDeviceActivity::class.java
                        )
                    intent.putExtra("type", "dimming")
                    intent.putExtra("device", mDevice)
                    intent.putExtra("voiceVirtual", voiceVirtual)
                    // Started on the fragment itself so the result reaches this fragment's
                    // onActivityResult and triggers a refresh.
                    this@VoiceDimmingFragment.startActivityForResult(intent, VOICE_UPDATE_DIMMING)
                }
                desDialog.show(childFragmentManager, "update")

            }
        }
        // The add icon is visible only when no dimming entry was found, so this starts a new
        // binding without a voiceVirtual extra.
        img_add.setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                //活动绑定语音控制设备
                val intent =
                    Intent(activity, VoiceAddDeviceActivity::class.java)
                intent.putExtra("type", "dimming")
                intent.putExtra("device", mDevice)
                startActivityForResult(intent, VOICE_ADD_DIMMING)
            }
        }

    }

    //解绑弹窗
    private fun unbindDialog() {
        // A confirmation step placed before the actual unbind request is sent.
        val desDialog = CommonVoiceDialog("您确定解绑当前设备吗？")
        desDialog.setNegativeListener {
            desDialog.dismiss()
        }
        desDialog.setPositiveListener {
            desDialog.dismiss()
            // The dialog is dismissed before the request starts, so the loading dialog shown next
            // is not stacked under it.
            unbindVoiceDevice()
        }
        desDialog.show(childFragmentManager, "delete")
    }

    //解绑
    private fun unbindVoiceDevice() {
        // The loading dialog is dismissed both in catch and in collect, so it closes whether the
        // request fails or returns.
        CommonLoadingDialog.show(this)
        safeLaunch {
            // Reached only from the name row's dialog, which is shown only after a refresh has set
            // voiceVirtual.
            viewModel.deleteSolVoiceDelVirtualDevice(voiceVirtual?.id!!)
                .catch {
                    CommonLoadingDialog.dismiss()
                }
                .collect {
                    CommonLoadingDialog.dismiss()
                    // The server message is shown whether or not the unbind succeeded; only
                    // success triggers a refresh that switches the view back to the add prompt.
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        getSolVoiceVirtualDimmingDevice()
                    }
                }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request code with RESULT_OK refreshes, which covers both add and update; a cancelled
        // activity changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            getSolVoiceVirtualDimmingDevice()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in initView, so the bus no longer holds this fragment after
        // its view is destroyed.
        EventBus.getDefault().unregister(this)
    }

}
