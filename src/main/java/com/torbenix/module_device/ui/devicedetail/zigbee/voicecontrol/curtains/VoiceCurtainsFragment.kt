/*
 * Shows the voice-control binding for curtains on a device detail page: an add prompt when nothing
 * is bound, or the bound curtain's name with example phrases when something is.
 * getSolVoiceVirtualCurtainDevice asks the view model for the virtual entries of mDevice.id and
 * keeps the first one whose virtualType contains "curtain". A second flow then watches the group
 * or device it targets, so the name row stays current. Reloads come from initData, a VoiceMessage
 * event of type "voice", an OK activity result and a successful unbind. Each reload cancels
 * curtainJob and observeJob first, so only the newest lookup and its one observer keep running.
 */
package com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.curtains

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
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
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.dimming.VoiceDimmingRVAdapter
import com.torbenix.module_device.ui.devicedetail.zigbee.voicecontrol.dimming.VoiceDimmingViewModel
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
 * Takes the Device in its constructor and passes it to the base class, which exposes it as mDevice
 * for the lookup and for the extras sent to VoiceAddDeviceActivity.
 */
class VoiceCurtainsFragment(device: Device) :
    BaseDeviceDetail1Fragment<VoiceDimmingViewModel>(device) {


    /**
     * The running lookup coroutine; it is cancelled at the start of each reload so an older
     * response cannot overwrite the layout after a newer request.
     */
    var curtainJob: Job? = null

    /**
     * Holds the running name observer of the bound curtain, so a new lookup or the loss of the
     * view ends it.
     */
    private var observeJob: Job? = null

    /**
     * True after a lookup found a curtain entry; it selects which of the two layouts is shown, and
     * is left unchanged when the returned list is null or empty.
     */
    var display: Boolean = false

    /**
     * The matched curtain entry, sent to the update screen and used for its id when unbinding; it
     * is reset to null only while scanning non-curtain entries, not when the list is empty.
     */
    var voiceVirtual: VoiceVirtual? = null

    companion object {
        /**
         * Factory that only forwards the device to the constructor.
         */
        fun newInstance(device: Device) = VoiceCurtainsFragment(device)

    }


    /**
     * Holds the example phrases shown under the bound curtain; it is filled in initView.
     */
    var adapter = VoiceDimmingRVAdapter()


    /**
     * Sets up the phrase list; the lint suppression covers the full notifyDataSetChanged after the
     * list is refilled.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        // Registered here and unregistered in onDestroyView, so VoiceMessage events are delivered
        // only while the view exists.
        EventBus.getDefault().register(this)
        // Each findViewById here looks up the same RecyclerView again; all three calls configure
        // one list.
        requireView().findViewById<RecyclerView>(R.id.rv_tips).layoutManager = NewLinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_tips).addItemDecoration(
            LinearItemDecoration(
                AppHelper.context,
                13f,
                ContextCompat.getColor(AppHelper.context, android.R.color.transparent)
            )
        )
        requireView().findViewById<RecyclerView>(R.id.rv_tips).adapter = adapter
        // Clearing before adding keeps the list at exactly three phrases if initView runs again
        // for a recreated view.
        adapter.clear()
        adapter.add("打开窗帘")
        adapter.add("关闭窗帘")
        adapter.add("暂停窗帘")
        adapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.voice_curtains_fragment
    }

    /**
     * The first load of the binding state happens once the view and listeners are set up.
     */
    override fun initData() {
        getSolVoiceVirtualCurtainDevice()
    }

    /**
     * Delivered on the main thread because the reload it starts ends by changing view visibility.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(voiceMessage: VoiceMessage) {
        // Messages of any other type are ignored; only "voice" triggers a fresh lookup.
        if (voiceMessage.type.equals("voice")) {
            getSolVoiceVirtualCurtainDevice()
        }
    }

    /**
     * Both click targets refuse with a toast when the shared-home preference flag is set, and act
     * only when IdsUtils.isFastClick returns true.
     */
    override fun bindListener() {
        requireView().findViewById<ImageView>(R.id.img_add).setOnClickListener {
            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                val intent =
                    Intent(activity, VoiceAddDeviceActivity::class.java)
                // The type "curtain" and the device tell the add screen what kind of binding to
                // create; the reply comes back in onActivityResult.
                intent.putExtra("type", "curtain")
                intent.putExtra("device", mDevice)
                startActivityForResult(intent, VOICE_ADD_CURTAIN)
            }
        }

        // The name row is visible only in the bound layout, and opens a dialog offering unbind or
        // update.
        requireView().findViewById<ConstraintLayout>(R.id.cl_curtain_name).setOnClickListener {

            if (SPUtil.getBoolean("id_shared_home", false)) {
                ToastUtils.showToast("分享家庭没有该权限")
                return@setOnClickListener
            }
            if (IdsUtils.isFastClick()) {
                val updateDialog = setUpVoiceDeviceDialog()
                updateDialog.setUnbindListener {
                    unbindDialog()
                }
                // The update path also passes the current voiceVirtual, so the add screen receives
                // the existing binding to edit.
                updateDialog.setUpdateListener {
                    val intent =
                        Intent(updateDialog.activity, VoiceAddDeviceActivity::class.java)
                    intent.putExtra("type", "curtain")
                    intent.putExtra("device", mDevice)
                    intent.putExtra("voiceVirtual", voiceVirtual)
                    // The call is made on this fragment rather than on the dialog, so the result
                    // arrives in this fragment's onActivityResult and triggers the reload.
                    this@VoiceCurtainsFragment.startActivityForResult(intent, VOICE_UPDATE_CURTAIN)
                }
                updateDialog.show(childFragmentManager, "update")
            }
        }
    }

    /**
     * Asks for confirmation first; only the positive button goes on to the network unbind.
     */
    private fun unbindDialog() {
        val dialog = CommonVoiceDialog("您确定解绑当前设备吗？")
        dialog.setNegativeListener {
            dialog.dismiss()
        }
        dialog.setPositiveListener {
            dialog.dismiss()
            unbindVoiceDevice()
        }
        dialog.show(childFragmentManager, "delete")
    }

    /**
     * Shows a loading dialog for the duration of the delete request.
     */
    private fun unbindVoiceDevice() {
        CommonLoadingDialog.show(this)
        safeLaunch {
            viewModel.deleteSolVoiceDelVirtualDevice(voiceVirtual?.id!!)
                .catch {
                    CommonLoadingDialog.dismiss()
                }
                .collect {
                    CommonLoadingDialog.dismiss()
                    // The server message is shown whatever the outcome, but only a success
                    // reloads, which then switches to the add prompt once the entry is gone.
                    ToastUtils.showToast(it.msg)
                    if (it.success) {
                        getSolVoiceVirtualCurtainDevice()
                    }
                }
        }
    }

    /**
     * Fetches the virtual entries for this device and picks the layout and the name to show.
     */
    private fun getSolVoiceVirtualCurtainDevice() {
        // Both jobs are cancelled before the new launch, so a name observer for an old binding
        // cannot keep writing into the name row.
        curtainJob?.cancel()
        observeJob?.cancel()
        curtainJob = safeLaunch {
            viewModel.getSolVoiceVirtualDevice(mDevice.id)
                .catch {
                    // errors are ignored
                }
                .collect {
                    // A null or empty list goes straight to the add layout in the else branch at
                    // the bottom.
                    if (!it.dataObject.isNullOrEmpty()) {
                        // The label lets return@breaking leave the forEach at the first curtain
                        // entry. Example: for entries [light, curtainGroup, curtain], the light
                        // entry sets voiceVirtual to null and display to false, curtainGroup then
                        // matches and starts a group observer, and the loop stops before the third
                        // entry.
                        run breaking@{
                            it.dataObject?.forEach {
                                if (it.virtualType!!.contains("curtain")) {
                                    voiceVirtual = it
                                    display = true
                                    // A virtualType that also contains "Group" is watched through
                                    // observeVoiceGroup; any other curtain type is watched through
                                    // observeVoiceDevice.
                                    if (it.virtualType!!.contains("Group")) {
                                        observeJob = safeLaunch {
                                            // When endDeviceId is null no flow is collected, so
                                            // the name text keeps whatever it showed before.
                                            it.endDeviceId?.let { id ->
                                                viewModel.observeVoiceGroup(id)
                                                    .catch {
                                                        // errors are ignored
                                                    }
                                                    .collect { group ->
                                                        if (group == null) {

                                                            // A null group means the target is gone: the saved
                                                            // virtualName is shown in white if there is one,
                                                            // otherwise a red notice asks the user to bind
                                                            // again.
                                                            if (it.virtualName == null || it.virtualName!!.isEmpty()) {
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).text =
                                                                    "该群组已删除，请重新绑定"
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                                                    Color.parseColor("#ff0000")
                                                                )
                                                            } else {
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).text =
                                                                    it.virtualName
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                                                    Color.parseColor("#ffffff")
                                                                )
                                                            }
                                                        } else {
                                                            // While the group exists, its live name replaces the
                                                            // saved virtual name.
                                                            requireView().findViewById<TextView>(R.id.tv_curtain_name).text =
                                                                group.name
                                                            requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                                                Color.parseColor("#ffffff")
                                                            )
                                                        }
                                                    }
                                            }
                                        }
                                    } else {
                                        // Same handling as the group branch, but it watches a
                                        // single device by endDeviceId.
                                        observeJob = safeLaunch {
                                            it.endDeviceId?.let { id ->
                                                viewModel.observeVoiceDevice(
                                                    id
                                                )
                                                    .catch {
                                                        // errors are ignored
                                                    }
                                                    .collect { device ->
                                                        if (device == null) {

                                                            if (it.virtualName == null || it.virtualName!!.isEmpty()) {
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).text =
                                                                    "该设备已删除，请重新绑定"
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                                                    Color.parseColor("#ff0000")
                                                                )
                                                            } else {
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).text =
                                                                    it.virtualName
                                                                requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                                                    Color.parseColor("#ffffff")
                                                                )
                                                            }
                                                        } else {
                                                            requireView().findViewById<TextView>(R.id.tv_curtain_name).text =
                                                                device.name
                                                            requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                                                Color.parseColor("#ffffff")
                                                            )
                                                        }
                                                    }
                                            }
                                        }
                                    }
                                    // Leaves the loop so later entries cannot reset voiceVirtual
                                    // and display.
                                    return@breaking
                                } else {
                                    // Clearing on each non-matching entry means both stay null and
                                    // false when no curtain is found in a non-empty list.
                                    voiceVirtual = null
                                    display = false
                                }
                            }
                        }
                        // Bound layout: the add controls are hidden and the name row, the two tip
                        // texts and the phrase list are shown.
                        if (display) {
                            requireView().findViewById<ImageView>(R.id.img_add).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                            requireView().findViewById<ConstraintLayout>(R.id.cl_curtain_name).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_tips2).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.rv_tips).visibility = View.VISIBLE
                        } else {
                            // The text colour is reset to white so a red deletion notice from an
                            // earlier binding does not carry into the next one.
                            requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                                Color.parseColor(
                                    "#ffffff"
                                )
                            )
                            requireView().findViewById<ImageView>(R.id.img_add).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                            requireView().findViewById<ConstraintLayout>(R.id.cl_curtain_name).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                            requireView().findViewById<TextView>(R.id.tv_tips2).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_tips).visibility = View.GONE
                        }
                    } else {
                        // The empty-list layout matches the unbound one, but voiceVirtual and
                        // display keep whatever values they had before.
                        requireView().findViewById<ImageView>(R.id.img_add).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_curtain_name).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_tips2).visibility = View.GONE
                        requireView().findViewById<RecyclerView>(R.id.rv_tips).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.tv_curtain_name).setTextColor(
                            Color.parseColor(
                                "#ffffff"
                            )
                        )
                    }
                }
        }
    }

    /**
     * Request code for creating a binding; it is not checked in onActivityResult.
     */
    private val VOICE_ADD_CURTAIN = 1000;

    /**
     * Request code for editing the current binding; it is not checked in onActivityResult either.
     */
    private val VOICE_UPDATE_CURTAIN = 1001;

    /**
     * Any RESULT_OK reloads, whichever request code it belongs to; a cancelled screen leaves the
     * layout as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            getSolVoiceVirtualCurtainDevice()
        }
    }

    /**
     * Stops the name observer and ends event delivery together with the view, matching the
     * register call in initView.
     */
    override fun onDestroyView() {
        observeJob?.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Adds nothing beyond the base class behaviour.
     */
    override fun onDestroy() {
        super.onDestroy()
    }
}
