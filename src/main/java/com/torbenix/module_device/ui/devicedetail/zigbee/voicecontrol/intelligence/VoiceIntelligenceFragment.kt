/*
 * Shows whether a voice-control "intelligent" virtual entry is bound to the current device and
 * lets the user add, update or unbind it. Every reload goes through
 * getSolVoiceVirtualIntelligentDevice, which fetches the virtual list, stores the first
 * intelligent entry in voiceVirtual and display, and switches the layout between the add button
 * and the bound name with a list of example commands. Reloads are started by initData, by a
 * "voice" VoiceMessage on EventBus, by any RESULT_OK activity result and by a successful unbind.
 * initView registers the fragment with EventBus and onDestroy unregisters it, so events arrive
 * only between those two calls.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.intelligence

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.entity.VoiceMessage
import com.torbenix.module_device.entity.VoiceVirtual
import com.torbenix.module_device.ui.devicedetail.BaseDeviceDetail1Fragment
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.add.device.VoiceAddDeviceActivity
import com.torbenix.service_device.db.entity.Device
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
 * @Description: 语音控制设备详情 智能界面
 */
class VoiceIntelligenceFragment(device: Device) : BaseDeviceDetail1Fragment<VoiceIntelligenceViewModel>(device) {
    /**
     * Handle of the latest reload; it is cancelled before each new one so an older collection
     * stops updating the views.
     */
    var intelligenceJob: Job? = null
    /**
     * True after a reload found an entry whose virtualType contains "intelligent"; it picks which
     * set of views is shown.
     */
    var display: Boolean = false
    /**
     * The intelligent entry found by the last reload, or null. The update screen receives it and
     * unbind reads its id.
     */
    var voiceVirtual: VoiceVirtual? = null
    var adapter = VoiceIntelligenceRVAdapter()

    override fun getLayoutId(): Int {
        return R.layout.voice_intelligence_fragment
    }

    /**
     * Registers with EventBus here, paired with unregister in onDestroy, then fills the tips list
     * with fixed example voice commands.
     */
    override fun initView() {
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rv_tips).layoutManager = NewLinearLayoutManager(context)
        // Spaces the tip rows 13 units apart with a transparent divider, so only the gap is
        // visible.
        requireView().findViewById<RecyclerView>(R.id.rv_tips).addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                13f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_tips).adapter = adapter
        // Draws the tips list above sibling views that overlap it in the layout.
        requireView().findViewById<RecyclerView>(R.id.rv_tips).bringToFront()
        // Clearing first keeps the ten phrases from being added twice if initView runs again on
        // the same adapter.
        adapter.clear()
        adapter.add("打开智能灯")
        adapter.add("关闭智能灯")
        adapter.add("智能灯亮一点")
        adapter.add("智能灯暗一点")
        adapter.add("智能灯冷一点")
        adapter.add("智能灯暖一点")
        adapter.add("智能灯最暖")
        adapter.add("智能灯最冷")
        adapter.add("智能灯最亮")
        adapter.add("智能灯最暗")
        adapter.notifyDataSetChanged()
    }

    override fun initData() {
        getSolVoiceVirtualIntelligentDevice()
    }

    /**
     * Delivered on the main thread, so the reload it starts may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(voiceMessage: VoiceMessage) {
        // Only messages whose type is "voice" cause a reload; other VoiceMessage types are
        // ignored.
        if (voiceMessage.type.equals("voice")) {
            getSolVoiceVirtualIntelligentDevice()
        }
    }

    //获取虚拟智能设备
    private fun getSolVoiceVirtualIntelligentDevice() {
        // Cancels the previous outer collection before starting a new one, so two overlapping
        // reloads do not both set the views.
        intelligenceJob?.cancel()
        intelligenceJob = safeLaunch {
                // Errors from the fetch are swallowed by the empty catch, which leaves the views
                // as they were.
                viewModel.getSolVoiceVirtualDevice(mDevice.id).catch { }.collect {
                    // A null response, a null list or an empty list all fall through to the
                    // unbound layout in the final else.
                    if (it?.dataObject != null && it.dataObject!!.isNotEmpty()) {
                        it.dataObject?.let { list ->
                            for (dataObject in list) {
                                // Entries are scanned in order. A non-intelligent entry resets
                                // voiceVirtual and display, and the first intelligent one sets
                                // them and breaks. For [switch, intelligentGroup] the result is
                                // the group entry with display true. For [intelligentDevice,
                                // switch] the loop stops at the first entry, so the switch never
                                // resets it.
                                if (dataObject.virtualType!!.contains("intelligent")) {
                                    voiceVirtual = dataObject
                                    display = true
                                    // A virtualType that also contains "Group" names a group, so
                                    // the name comes from observeVoiceGroup. Otherwise it comes
                                    // from observeVoiceDevice. Both use endDeviceId, and nothing
                                    // is observed when that id is null.
                                    if (dataObject.virtualType.contains("Group")) {
                                        safeLaunch {
                                                dataObject.endDeviceId?.let { id ->
                                                    viewModel.observeVoiceGroup(id)
                                                        .catch { }
                                                        .collect { group ->
                                                            if (group == null) {
                                                                // With no group found, the stored virtualName is
                                                                // shown in white, or a red deleted-please-rebind
                                                                // message when that name is null or empty.
                                                                if (dataObject.virtualName.isNullOrEmpty()) {
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).text = "该设备已删除，请重新绑定"
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#FF0000"))
                                                                } else {
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).text = dataObject.virtualName
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#ffffff"))
                                                                }
                                                            } else {
                                                                // A live group overrides the stored virtualName and
                                                                // keeps updating the label while the flow emits.
                                                                requireView().findViewById<TextView>(R.id.tv_intelligence_name).text = group.name
                                                                requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#ffffff"))
                                                            }

                                                        }
                                                }
                                            }
                                    } else {
                                        safeLaunch {
                                                dataObject.endDeviceId?.let { id ->
                                                    viewModel.observeVoiceDevice(id)
                                                        .catch { }
                                                        .collect { device ->
                                                            if (device == null) {
                                                                // Same fallback as the group branch: the stored
                                                                // virtualName, or the red deleted message when it is
                                                                // missing.
                                                                if (dataObject.virtualName.isNullOrEmpty()) {
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).text = "该设备已删除，请重新绑定"
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#FF0000"))
                                                                } else {
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).text = dataObject.virtualName
                                                                    requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#ffffff"))
                                                                }
                                                            } else {
                                                                // A live device's name overrides the stored
                                                                // virtualName.
                                                                requireView().findViewById<TextView>(R.id.tv_intelligence_name).text = device.name
                                                                requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#ffffff"))
                                                            }
                                                        }
                                                }
                                            }
                                    }
                                    // Stops at the first intelligent entry, so later entries
                                    // cannot replace it or reset display.
                                    break
                                } else {
                                    voiceVirtual = null
                                    display = false
                                }
                            }
                        }
                        // Bound layout: hides the add controls and shows the name row and the
                        // tips. The white colour set here resets any earlier red.
                        if (display) {
                            requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#FFFFFF"))
                            requireView().findViewById<ImageView>(R.id.img_add).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.cl_intelligence_name).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_tips2).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv_tips).visibility = View.VISIBLE
                        } else {
                            // Non-empty list with no intelligent entry: shows only the add
                            // controls.
                            requireView().findViewById<ImageView>(R.id.img_add).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.cl_intelligence_name).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_tips2).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_tips).visibility = View.GONE
                        }
                    } else {
                        // Empty or missing list: same add-only layout as above, and the name
                        // colour also goes back to white.
                        requireView().findViewById<TextView>(R.id.tv_intelligence_name).setTextColor(Color.parseColor("#FFFFFF"))
                        requireView().findViewById<ImageView>(R.id.img_add).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_intelligence_name).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_tips2).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_tips).visibility = View.GONE
                    }
                }
            }
    }

    /**
     * Both click paths refuse with a toast when the "id_shared_home" preference is true. Otherwise
     * they go on only when IdsUtils.isFastClick() returns true.
     */
    override fun bindListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_intelligence_name).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                if (IdsUtils.isFastClick()) {
                    // Options dialog for a bound entry: unbind asks for confirmation, and update
                    // opens the add screen with the current voiceVirtual.
                    setUpVoiceDeviceDialog().apply {
                        setUnbindListener {
                            unbindDialog()
                        }
                        setUpdateListener {
                            // Started from the fragment, not the dialog, so the result comes back
                            // to this fragment's onActivityResult.
                            this@VoiceIntelligenceFragment.startActivityForResult(Intent(activity, VoiceAddDeviceActivity::class.java).apply {
                                putExtra("type", "intelligence")
                                putExtra("device", mDevice as Parcelable)
                                putExtra("voiceVirtual", voiceVirtual as Parcelable?)
                            }, VOICE_UPDATE_Intelligence)
                        }
                    }.show(childFragmentManager, "update")
                }
            }
        }
        requireView().findViewById<ImageView>(R.id.img_add).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
            } else {
                if (IdsUtils.isFastClick()) {
                    // Add path: the same screen and type, but without voiceVirtual and with its
                    // own request code.
                    startActivityForResult(Intent(activity, VoiceAddDeviceActivity::class.java).apply {
                        putExtra("type", "intelligence")
                        putExtra("device", mDevice as Parcelable)
                    }, VOICE_ADD_Intelligence)
                }
            }
        }
    }

    /**
     * Confirmation step: only the positive button goes on to unbindVoiceDevice. Both buttons close
     * the dialog first.
     */
    private fun unbindDialog() {
        CommonVoiceDialog("您确定解绑当前设备吗？").apply {
            setNegativeListener {
                dismiss()
            }
            setPositiveListener {
                dismiss()
                unbindVoiceDevice()
            }
        }.show(childFragmentManager, "delete")
    }

    //解绑智能设备
    private fun unbindVoiceDevice() {
        // The loading dialog is dismissed both in catch and on emission, so a failed request does
        // not leave it showing.
        CommonLoadingDialog.show(this@VoiceIntelligenceFragment)
        safeLaunch {
                // Expects voiceVirtual to be set. This path starts from the name row, which is
                // visible only after a reload found an intelligent entry.
                viewModel.deleteSolVoiceDelVirtualDevice(voiceVirtual?.id!!)
                    .catch { CommonLoadingDialog.dismiss() }
                    .collect {
                        CommonLoadingDialog.dismiss()
                        ToastUtils.showToast(it.msg)
                        // The server message is shown whatever the outcome, but the view reloads
                        // only on success.
                        if (it.success) {
                            getSolVoiceVirtualIntelligentDevice()
                        }
                    }
            }
    }

    /**
     * Request codes for the add and update screens. onActivityResult does not tell them apart.
     */
    private val VOICE_ADD_Intelligence = 1004
    private val VOICE_UPDATE_Intelligence = 1005

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK reloads from the server whatever the request code, and returned data is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            getSolVoiceVirtualIntelligentDevice()
        }
    }

    companion object {
        fun newInstance(device: Device) = VoiceIntelligenceFragment(device)
    }

    /**
     * Ends the EventBus registration made in initView, so onEvent stops firing once the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
