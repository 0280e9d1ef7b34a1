/*
 * Shows the device list from fetchOpenDevices, or an empty-state view when that flow completes
 * without emitting. A loading dialog is shown when data loading starts and is dismissed by the
 * empty, collect or error branch. While the close-all request runs, dialogLock stops list results
 * from dismissing the shared dialog that request shows. Tapping a switch device first checks that
 * the device is on the network and was heard from recently, then sets a target switch state and
 * sends a single close request. The title bar's right icon opens a bundled help page.
 */
package com.torbenix.module_device.ui.opendevice

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.view.ViewStub
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torbenix.module_device.R
import com.torbenix.module_device.util.DeviceUtil
import com.torbenix.service_device.db.entity.Device
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEmpty
import pers.dpal.common.base.BaseViewModelActivity
import pers.dpal.common.base.rv.itemdecoration.LinearItemDecoration
import pers.dpal.common.base.web.OldWebActivity
import pers.dpal.common.dialog.CommonLoadingDialog
import pers.dpal.common.extension.safeLaunch
import pers.dpal.common.util.IdsUtils
import pers.dpal.common.util.SPUtil
import pers.dpal.common.util.ToastUtils
import pers.dpal.common.widget.titlebar.TitleBar

class OpenDeviceActivity : BaseViewModelActivity<OpenDeviceViewModel>() {
    /**
     * True only between starting and finishing the close-all request; the list collectors check it
     * before calling the static CommonLoadingDialog.dismiss().
     */
    var dialogLock = false

    /**
     * Inflated from the ViewStub on the first empty result; the isInitialized checks matter
     * because a stub can be inflated only once.
     */
    lateinit var emptyView: View
    val rvAdapter: OpenDeviceRVAdapter = OpenDeviceRVAdapter()
    override fun getLayoutId(): Int = R.layout.activity_open_device

    override fun initView() {
        findViewById<RecyclerView>(R.id.rv_open_device).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_open_device).adapter = rvAdapter
        //添加分割线
        findViewById<RecyclerView>(R.id.rv_open_device).addItemDecoration(
            LinearItemDecoration(
                this, 1f, ResourcesCompat.getColor(resources, R.color.grey4, null)
            )
        )

        // Starts enabled; a successful close-all later disables the button and swaps its
        // background.
        findViewById<TextView>(R.id.tv_one_key_close).isEnabled = true
        findViewById<TextView>(R.id.tv_one_key_close).text = "一键关闭(0)"
    }

    override fun initData() {
        // Shown before launching so it covers the whole fetch.
        val dialog = CommonLoadingDialog("")
        dialog.show(supportFragmentManager, "open")
        safeLaunch {
            viewModel.fetchOpenDevices()
                .flowOn(Dispatchers.Main).catch { exception: Throwable ->
                catchLoadError(exception)
            }.onEmpty {
                // onEmpty runs only when the flow completes without emitting any list.
                if (!dialogLock) CommonLoadingDialog.dismiss()
                showEmpty()
            }.collect { devices: List<Device> ->
                if (!dialogLock) CommonLoadingDialog.dismiss()
                showDeviceList(devices)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showEmpty() {
        rvAdapter.clear()
        rvAdapter.notifyDataSetChanged()
        // After inflate() the stub is gone from the hierarchy, so the view is inflated once and
        // kept in the field.
        if (!this::emptyView.isInitialized) {
            emptyView =
                this@OpenDeviceActivity.findViewById<ViewStub>(R.id.vs_not_close_device_empty)
                    .inflate()
        }
        if (emptyView.visibility == View.GONE) {
            emptyView.visibility = View.VISIBLE
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showDeviceList(device: List<Device>) {
        // If the empty view was never inflated, there is nothing to hide.
        if (this::emptyView.isInitialized) {
            emptyView.visibility = View.GONE
        }
        // Each emission replaces the whole list rather than appending to it.
        rvAdapter.clear()
        rvAdapter.addAll(device)
        rvAdapter.notifyDataSetChanged()
    }

    override fun bindListener() {
        rvAdapter.setOnItemClickListener { _, position ->
            if (position >= 0 && position < rvAdapter.items.size) {
                // Only switch devices react to a tap; other items are ignored.
                rvAdapter.getItem(position)?.let { device ->
                    if (DeviceUtil.getInstance().isSwitchDevice(
                            device.odIndex, device.deviceType, device.productType
                        )
                    ) {
                        // 判断离线
                        var timeout = 13 * 600000L

                        // The base timeout is 13 × 600000 = 7,800,000 ms (130 minutes). Ids
                        // containing "0FBE" get 49 × 600000 = 29,400,000 ms (490 minutes).
                        if (device.odIndex!!.contains("0FBE")) {
                            timeout = 49 * 600000L
                        }
                        // 判断开关设备是否离网
                        device.lwbz?.let { lwbz ->
                            if (lwbz == 1) {
                                // A lwbz value of 1 stops the close with a toast; null or any
                                // other value passes through.
                                ToastUtils.showToast("设备已离网")
                                return@setOnItemClickListener
                            }
                        }
                        // 判断时间
                        if (device.nowTime - device.switchTime > timeout) {
                            // Example: nowTime − switchTime = 8,000,000 ms is more than the base
                            // 7,800,000 ms, so the device counts as offline and no request is
                            // sent.
                            ToastUtils.showToast("设备已离线")
                            return@setOnItemClickListener
                        }
                        val isVibrate = SPUtil.getBoolean("is_vibrate", false)
                        when {
                            // Only odIndex "0FAA" with deviceType "0B" gets "FF"; every other
                            // switch device gets "02". The adapter's own Device item is changed
                            // before it is sent.
                            device.odIndex.equals("0FAA") && device.deviceType.equals("0B") -> {
                                device.switchState = "FF"
                            }

                            else -> {
                                device.switchState = "02"
                            }
                        }
                        // The request runs without any feedback, and the list is not refreshed
                        // afterwards.
                        closeDevice(device)
                    }

                }
            }
        }

        findViewById<TextView>(R.id.tv_one_key_close).setOnClickListener {
            // Nothing is listed, so no request is sent.
            if (rvAdapter.itemCount == 0) {
                ToastUtils.showToast("没有设备需要关闭")
                return@setOnClickListener
            }
            val dialog = CommonLoadingDialog("")
            dialog.show(supportFragmentManager, "open")
            // Set after the dialog is shown so that list results arriving meanwhile leave it up;
            // it is reset in the finally block.
            dialogLock = true
            safeLaunch {
                try {
                val response = viewModel.allCloseDevice()
                if (response.success) {
                    // 修改背景图
                    findViewById<TextView>(R.id.tv_one_key_close).setBackgroundResource(R.drawable.bg_btn4)
                    findViewById<TextView>(R.id.tv_one_key_close).isEnabled = false
                    ToastUtils.showToast(this@OpenDeviceActivity, "关闭成功")
                    CommonLoadingDialog.dismiss()
                } else {
                    ToastUtils.showToast(this@OpenDeviceActivity, "关闭失败")
                    CommonLoadingDialog.dismiss()
                }
                } catch (e: Exception) {
                    // Dismisses before rethrowing so the dialog is not left on screen; the
                    // exception then passes to the launching scope.
                    CommonLoadingDialog.dismiss()
                    throw e
                } finally {
                    dialogLock = false
                }
            }
        }
        findViewById<TitleBar>(R.id.open_title).setOnRightIconClickListener {
            // The help page opens only when IdsUtils.isFastClick() returns true.
            if (IdsUtils.isFastClick()) {
                val intent = Intent(this, OldWebActivity::class.java)
                intent.putExtra(OldWebActivity.WEB_TITLE, "提示")
                intent.putExtra(
                    OldWebActivity.WEB_URL, "file:///android_asset/opendevice_help.html"
                )
                startActivity(intent)
            }
        }
    }

    private fun closeDevice(device: Device) {
        safeLaunch {
            // Errors are swallowed and emissions ignored, so a failed close shows nothing to the
            // user.
            viewModel.closeDevice(device).catch { }
                .collect { }
        }
    }
}
